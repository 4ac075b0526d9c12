/*
 * Listens to WeatherManager. On success it bundles the weather JSON and the service's two
 * notification flags and sends them under ACTION_SYNC_WEATHER; on failure it schedules a new
 * request through the service, counting tries in the service's requestCount.
 */
package unnamed;

import android.content.Context;

import com.normezo.watch.companion.weather.WeatherManager;
import com.normezo.watch.companion.weather.WeatherService;
import com.normezo.watch.companion.weather.bean.WeatherCity;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;

import org.json.JSONObject;

/**
 * Pushes each new weather to the watch with the notification choices; a failed request is tried
 * again a minute later, three times at most per start of WeatherService.
 */
public class WeatherUpdateListener implements WeatherManager.WeatherListener {
    public static final String ACTION_SYNC_WEATHER = "com.normezo.watch.companion.transport.SyncWeather";
    public static final int MAX_RETRIES = 3;

    private final WeatherService service;
    private final Transporter transporter;

    public WeatherUpdateListener(WeatherService service, Context context, Transporter transporter) {
        this.service = service;
        this.transporter = transporter;
    }

    @Override
    public void onWeatherUpdated(WeatherCity city, JSONObject weather) {
        DataBundle data = new DataBundle();
        data.putString("WeatherInfo", weather.toString());
        // The flags are read from the service when the data is sent, so a later change goes out
        // only with the next update.
        data.putBoolean("DailyNotification", service.dailyNotificationEnabled);
        data.putBoolean("WarningNotification", service.warningNotificationEnabled);
        transporter.send(ACTION_SYNC_WEATHER, data);
    }

    @Override
    public void onWeatherFailed(WeatherCity city) {
        Log.w("Weather-Service", "No weather for " + city + ", tries " + service.requestCount);
        // With MAX_RETRIES 3, failures at counts 0, 1 and 2 each schedule a retry; the fourth
        // failure, at count 3, stops.
        if (service.requestCount < MAX_RETRIES) {
            service.requestCount++;
            // 60 * 1000L is one minute in milliseconds; the long literal keeps the product a long.
            service.scheduleWeatherRequest(60 * 1000L);
        }
    }
}
