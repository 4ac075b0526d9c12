/*
 * Background service that keeps weather data refreshed. On create it gets a Transporter, registers
 * a location listener with LocationManager, and registers a weather listener with WeatherManager;
 * that listener is built with the transporter. Each start command queues a delayed weather request
 * on a handler that was built with this service. requestWeather uses the stored user city when
 * there is one, and otherwise asks for a location. onDestroy removes both registrations and clears
 * the handler so no queued message outlives the service.
 */
package com.normezo.watch.companion.weather;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.normezo.watch.companion.config.Config;
import com.normezo.watch.companion.location.LocationListener;
import com.normezo.watch.companion.location.LocationManager;
import com.normezo.watch.companion.weather.bean.WeatherCity;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;

import unnamed.WeatherHandler;
import unnamed.WeatherLocationListener;
import unnamed.WeatherUpdateListener;

public class WeatherService extends Service {
    private static final String TAG = "Weather-Service";
    /**
     * Message codes for the handler: 1 asks for a location and 2 asks for weather.
     */
    private static final int MSG_REQUEST_LOCATION = 1;
    private static final int MSG_REQUEST_WEATHER = MSG_REQUEST_LOCATION + 1;
    private static final String TRANSPORTER_MODULE = "com.normezo.watch.companion";

    /**
     * Reset to 0 by each start command; nothing in this class increments it.
     */
    public int requestCount;
    /**
     * This flag and the warning flag are refreshed from WeatherWatchExtender on every start
     * command.
     */
    public boolean dailyNotificationEnabled;
    public boolean warningNotificationEnabled;

    public WeatherManager weatherManager;
    public LocationManager locationManager;
    public LocationListener locationListener;
    public WeatherManager.WeatherListener weatherListener;
    public Transporter transporter;

    /**
     * Built with this service; the two schedule methods post their message codes here, and
     * onDestroy clears every message.
     */
    public Handler handler = new WeatherHandler(this);

    public static void start(Context context) {
        // When Config.isUserKR holds and no user city has been chosen, the service is not started
        // at all.
        if (Config.isUserKR(context)) {
            WeatherCity userCity = WeatherManager.getManager(context).getUserCity();
            if (userCity == null) {
                Log.d(TAG, "KR user not selected city , abort!");
                return;
            }
        }
        try {
            // startService can throw IllegalStateException, for example when the app may not start
            // a background service; the trace is printed and the start is dropped.
            context.startService(new Intent(context, WeatherService.class));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The transporter must exist before initWeather, which hands it to the weather listener.
        transporter = Transporter.get(this, TRANSPORTER_MODULE);
        initLocation(this);
        initWeather(this, transporter);
    }

    @Override
    public void onDestroy() {
        // Undoes the registrations from initLocation and initWeather and drops pending requests,
        // so nothing reaches this destroyed service.
        locationManager.removeLocationListener(locationListener);
        weatherManager.unregisterWeatherListener(weatherListener);
        weatherManager.unregisterLocationChanged();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "OnStartCommand : " + intent);
        // Every start resets the counter and replaces any pending weather request with one 3000 ms
        // later; the log shows 3000 / 1000 / 60f = 0.05 min.
        requestCount = 0;
        scheduleWeatherRequest(3000L);

        if (WeatherWatchExtender.isDailyNotificationEnabled(this)) {
            dailyNotificationEnabled = true;
            showDailyNotification();
        } else {
            dailyNotificationEnabled = false;
        }
        if (WeatherWatchExtender.isWarningNotificationEnabled(this)) {
            warningNotificationEnabled = true;
        } else {
            warningNotificationEnabled = false;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public final void requestLocation() {
        Log.d(TAG, "Request Location!!");
        locationManager.requestLocation();
    }

    public final void scheduleLocationRequest(long delay) {
        Log.d(TAG, "Request Location Delay : " + delay / 1000 / 60f + "min");
        // Removing the pending message first keeps at most one location request queued, so
        // repeated calls only move the deadline.
        handler.removeMessages(MSG_REQUEST_LOCATION);
        handler.sendEmptyMessageDelayed(MSG_REQUEST_LOCATION, delay);
    }

    public final void initLocation(Context context) {
        locationManager = LocationManager.getManager(context);
        locationListener = new WeatherLocationListener(this);
        locationManager.addLocationListener(locationListener);
    }

    public final void initWeather(Context context, Transporter transporter) {
        weatherManager = WeatherManager.getManager(this);
        weatherManager.registerLocationChanged();
        weatherListener = new WeatherUpdateListener(this, context, transporter);
        weatherManager.registerWeatherListener(weatherListener);
    }

    public final void requestWeather() {
        WeatherCity userCity = weatherManager.getUserCity();
        // A chosen user city is fetched asynchronously; without one, a location request is made
        // instead.
        if (userCity != null) {
            weatherManager.requestWeatherASync(userCity);
        } else {
            Log.d(TAG, "Request Weather By LBS!!");
            requestLocation();
        }
    }

    public final void scheduleWeatherRequest(long delay) {
        Log.d(TAG, "Request Weather Delay : " + delay / 1000 / 60f + "min");
        handler.removeMessages(MSG_REQUEST_WEATHER);
        handler.sendEmptyMessageDelayed(MSG_REQUEST_WEATHER, delay);
    }

    public final void showDailyNotification() {
        // Intentionally empty.
    }

    public final void requestWeatherForUserCity() {
        // Reads getWeatherCity rather than getUserCity, and does nothing when it returns null.
        WeatherCity userCity = weatherManager.getWeatherCity();

        if (userCity != null) {
            weatherManager.requestWeatherASync(userCity);
        }
    }

}
