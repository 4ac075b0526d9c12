/*
 * Runs on the main looper and maps each message's what code to one WeatherService request. Any
 * other code is ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.normezo.watch.companion.weather.WeatherService;

/**
 * WeatherService's schedule: 1 asks for the location, 2 for the weather.
 */
public class WeatherHandler extends Handler {
    private final WeatherService service;

    public WeatherHandler(WeatherService service) {
        // Binding to the main looper means both requests run on the main thread, whichever thread
        // sends the message.
        super(Looper.getMainLooper());
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            service.requestLocation();
        } else if (msg.what == 2) {
            service.requestWeather();
        }
    }
}
