/*
 * Each location update becomes a WeatherCity and an asynchronous weather request through the
 * service's weatherManager.
 */
package unnamed;

import android.location.Location;

import com.normezo.watch.companion.location.LocationListener;
import com.normezo.watch.companion.weather.WeatherService;
import com.normezo.watch.companion.weather.bean.WeatherCity;

/**
 * Asks for the weather of the phone's location while the user has chosen no city.
 */
public class WeatherLocationListener implements LocationListener {
    private final WeatherService service;

    public WeatherLocationListener(WeatherService service) {
        this.service = service;
    }

    @Override
    public void onLocationChanged(Location location) {
        // A city chosen by the user takes precedence: location updates are then dropped, not
        // queued.
        if (service.weatherManager.getUserCity() == null) {
            service.weatherManager.requestWeatherASync(WeatherCity.fromLocation(location));
        }
    }
}
