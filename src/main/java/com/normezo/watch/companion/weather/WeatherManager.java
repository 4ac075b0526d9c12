/*
 * Decides which place to fetch weather for, fetches it on one background thread, and delivers the
 * result on the main thread. The place is the stored user city if there is one; otherwise it is
 * the city saved from the phone's last location, which is only updated while
 * registerLocationChanged is in effect. requestWeatherASync runs the cloud call on the executor
 * and stores the raw reply, plus any alert, in the "weather" preferences. It then posts a
 * notification that gives every registered listener either the parsed reply or a failure.
 * Registration of listeners and of location updates is synchronized on the instance.
 */
package com.normezo.watch.companion.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.companion.cloud.CloudClient;
import com.normezo.watch.companion.location.LocationListener;
import com.normezo.watch.companion.location.LocationManager;
import com.normezo.watch.companion.weather.bean.WeatherCity;
import com.normezo.watch.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The weather of the user's city (kept under "user_city" by the city setting) or of the phone's
 * last location, fetched from the cloud and handed to the registered listeners on the main thread.
 */
public class WeatherManager {
    private static final String TAG = "WeatherManager";
    public static final String KEY_USER_CITY = "user_city";
    public static final String KEY_LOCATION_CITY = "location_city";
    public static final String KEY_WEATHER = "weather_info";
    public static final String KEY_ALERT = "weather_alert";

    /**
     * One instance per application context; see getManager.
     */
    private static WeatherManager sManager;

    private final Context context;
    private final List<WeatherListener> listeners = new ArrayList<>();
    /**
     * A single thread, so requests run one after another in the order they were made.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so listeners are always called on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null exactly while this manager is registered with LocationManager. The same reference
     * is kept so that removal finds it.
     */
    private LocationListener locationListener;

    public interface WeatherListener {
        void onWeatherUpdated(WeatherCity city, JSONObject weather);

        void onWeatherFailed(WeatherCity city);
    }

    private WeatherManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized WeatherManager getManager(Context context) {
        // When the application context differs, a new instance is built, and it starts with no
        // listeners.
        if (sManager == null || sManager.context != context.getApplicationContext()) {
            sManager = new WeatherManager(context);
        }
        return sManager;
    }

    /**
     * Package-visible so that WeatherWatchExtender reads the same preferences file.
     */
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("weather", Context.MODE_PRIVATE);
    }

    public WeatherCity getUserCity() {
        // Null when no city has been stored, because fromJson returns null for null input.
        return WeatherCity.fromJson(prefs(context).getString(KEY_USER_CITY, null));
    }

    public WeatherCity getWeatherCity() {
        WeatherCity city = getUserCity();
        // For example, with no user_city but a stored location, this gives a city with no name and
        // the last latitude and longitude.
        return city != null ? city : WeatherCity.fromJson(prefs(context).getString(KEY_LOCATION_CITY, null));
    }

    public synchronized void registerLocationChanged() {
        // Repeated calls do not add a second listener.
        if (locationListener == null) {
            locationListener = this::onLocationChanged;
            LocationManager.getManager(context).addLocationListener(locationListener);
        }
    }

    public synchronized void unregisterLocationChanged() {
        if (locationListener != null) {
            LocationManager.getManager(context).removeLocationListener(locationListener);
            locationListener = null;
        }
    }

    private void onLocationChanged(Location location) {
        // Only stores the position; it does not start a weather request.
        prefs(context).edit().putString(KEY_LOCATION_CITY, WeatherCity.fromLocation(location).toJson()).apply();
    }

    public synchronized void registerWeatherListener(WeatherListener listener) {
        // Duplicates are ignored, so each listener is told once per result.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregisterWeatherListener(WeatherListener listener) {
        listeners.remove(listener);
    }

    public void cleanSavedWeatherInfoExceptAlert() {
        // Removes only the stored reply; the alert under weather_alert stays.
        prefs(context).edit().remove(KEY_WEATHER).apply();
    }

    public void requestWeatherASync(WeatherCity city) {
        // The city object passed in reaches listeners unchanged, even when the request fails.
        executor.execute(() -> {
            JSONObject weather = requestWeather(city);
            // Delivery moves from the executor thread to the main thread; a null weather means
            // failure.
            mainHandler.post(() -> notifyListeners(city, weather));
        });
    }

    private JSONObject requestWeather(WeatherCity city) {
        Map<String, String> params = new HashMap<>();
        // A named city is sent by name only. A city with only a position sends its coordinates at
        // four decimals in the US locale, so 31.230416 becomes 31.2304.
        if (city.name != null) {
            params.put("city", city.name);
        } else {
            params.put("latitude", String.format(Locale.US, "%.4f", city.latitude));
            params.put("longitude", String.format(Locale.US, "%.4f", city.longitude));
        }
        Request request = CloudClient.newGet(Cloud.apiHost() + "/weather", params);
        try {
            Response response = CloudClient.doRequest(context, request);
            // The body is read before the status check, so a failure can be logged together with
            // it.
            String body = CloudClient.responseBodyString(response);
            if (!response.isSuccessful()) {
                Log.w(TAG, "Weather request failed: " + response.code() + " " + body);
                return null;
            }
            JSONObject weather = new JSONObject(body);
            // Stores the raw body text. An alert is written only when the reply has one, so a
            // reply without an alert leaves the earlier stored alert in place.
            SharedPreferences.Editor editor = prefs(context).edit().putString(KEY_WEATHER, body);
            if (weather.has("alert")) {
                editor.putString(KEY_ALERT, weather.getString("alert"));
            }
            editor.apply();
            return weather;
        } catch (IOException | JSONException e) {
            Log.w(TAG, "Weather request failed", e);
            return null;
        }
    }

    private void notifyListeners(WeatherCity city, JSONObject weather) {
        // Copying under the lock lets listeners register or unregister during the callbacks
        // without disturbing the loop.
        List<WeatherListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (WeatherListener listener : copy) {
            if (weather != null) {
                listener.onWeatherUpdated(city, weather);
            } else {
                listener.onWeatherFailed(city);
            }
        }
    }
}
