/*
 * Runs WeatherService against a local CloudServer seeded with two cities and checks which weather
 * reaches the watch over the transport. setUp first seeds the cloud, then resets the fake watch,
 * starts the transport service, connects a watch with its channel open and connects the
 * companion's Transporter, so a started service has a live link to push through. Each test either
 * saves the user's city in preferences or feeds a simulated location, then polls the fake watch
 * for the sync-weather item. The last test checks that a destroyed service forwards nothing while
 * the manager still answers its own listeners.
 */
package com.normezo.watch.companion.weather;

import static com.normezo.watch.transport.TransportTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.ingenic.iwds.Watch;
import com.normezo.cloud.CloudServer;
import com.normezo.watch.companion.weather.bean.WeatherCity;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.TransportTestSupport;
import com.normezo.watch.transport.Transporter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.WeatherUpdateListener;

@RunWith(RobolectricTestRunner.class)
public class WeatherServiceTest {
    private CloudServer cloud;
    private Application app;

    /**
     * The cloud must hold the weather before any service asks for it. The watch must be connected
     * with its channel open before the Transporter connects, or later pushes would have no link to
     * go out on.
     */
    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.start();
        cloud.addWeather("Beijing", 39.90, 116.40, new JSONObject().put("weather", "sunny").put("temperature", 3));
        cloud.addWeather("Shanghai", 31.23, 121.47, new JSONObject().put("weather", "rain").put("temperature", 9));
        Watch.reset();
        app = RuntimeEnvironment.getApplication();
        TransportTestSupport.startService(app);
        Watch.connect(app, "C0:FF:EE:00:00:13", "{\"v\":1}");
        Watch.setChannel(true);
        Transporter.get(app, "com.normezo.watch.companion").connectTransportService();
        idle();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * Polls up to 250 rounds with 20 ms sleeps, about 5 seconds, because the cloud request
     * completes off the main looper. Each round drains queued work and looks only at the last sent
     * item. It returns that item's WeatherInfo JSON once the action is the sync-weather one, and
     * null on timeout so the caller's assertNotNull fails.
     */
    private JSONObject weatherSentToWatch() throws Exception {
        for (int i = 0; i < 250; i++) {
            idle();
            Watch.Sent sent = Watch.lastSent();
            if (sent != null && "com.normezo.watch.companion.transport.SyncWeather".equals(((TransportDataItem) sent.object).getAction())) {
                return new JSONObject(((TransportDataItem) sent.object).getData().getString("WeatherInfo"));
            }
            Thread.sleep(20);
        }
        return null;
    }

    /**
     * Starts the service the way the system would, then moves the main looper's clock on by 3
     * seconds so delayed work posted during start gets to run.
     */
    private void startService() {
        Robolectric.buildService(WeatherService.class, new Intent(app, WeatherService.class)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void weatherOfUsersCityIsPushedToWatch() throws Exception {
        // The city is saved with NaN coordinates, so the assertions can only pass if it is looked
        // up by name: Beijing in the seeded cloud gives sunny.
        app.getSharedPreferences("weather", Context.MODE_PRIVATE).edit()
                .putString(WeatherManager.KEY_USER_CITY, new WeatherCity("Beijing", Double.NaN, Double.NaN).toJson()).commit();
        startService();

        JSONObject weather = weatherSentToWatch();
        assertNotNull(weather);
        assertEquals("Beijing", weather.getString("city"));
        assertEquals("sunny", weather.getString("weather"));
    }

    @Test
    public void withoutCityTheLocationsWeatherIsPushedToWatch() throws Exception {
        // Permissions, location and the network provider are all switched on before the service
        // starts, so it can register for updates; the location itself is simulated only
        // afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager system = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(system).setLocationEnabled(true);
        shadowOf(system).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        startService();

        // The point 31.20, 121.50 matches no seeded entry exactly. The assertions expect it to
        // resolve to Shanghai, seeded at 31.23, 121.47, and not to Beijing.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(31.20);
        here.setLongitude(121.50);
        shadowOf(system).simulateLocation(here);

        JSONObject weather = weatherSentToWatch();
        assertNotNull(weather);
        assertEquals("Shanghai", weather.getString("city"));
        assertEquals("rain", weather.getString("weather"));
    }

    @Test
    public void destroyedServiceTakesNoMoreWeather() throws Exception {
        // The service is created and destroyed before the listener is added, so nothing it
        // registered on create may still react to the request below.
        Robolectric.buildService(WeatherService.class).create().destroy();
        List<WeatherCity> heard = new ArrayList<>();
        WeatherManager manager = WeatherManager.getManager(app);
        manager.registerWeatherListener(new WeatherManager.WeatherListener() {
            public void onWeatherUpdated(WeatherCity city, JSONObject weather) {
                heard.add(city);
            }

            public void onWeatherFailed(WeatherCity city) {
                heard.add(city);
            }
        });
        manager.requestWeatherASync(new WeatherCity("Beijing", Double.NaN, Double.NaN));
        // Waits up to about 5 seconds for either callback. Exactly one is expected, whether the
        // fetch succeeds or fails.
        for (int i = 0; i < 250 && heard.isEmpty(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(1, heard.size());
        // With the service destroyed, no sent item may carry the sync-weather action, even though
        // the manager did deliver a result to this listener.
        for (Watch.Sent sent : Watch.sent()) {
            assertNotEquals(WeatherUpdateListener.ACTION_SYNC_WEATHER, ((TransportDataItem) sent.object).getAction());
        }
    }
}
