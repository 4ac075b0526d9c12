/*
 * Checks the per-owner traffic count kept by HttpTransporter. Three requests go to a local server,
 * and the bytes sent and received add up per owner in the "traffic_stat.xml" preferences. A daily
 * alarm set for 23:59 clears these totals and schedules itself again. The alarm is read and fired
 * through Robolectric's ShadowAlarmManager.
 */
package com.normezo.watch.transport.httpsupport;

import static com.normezo.watch.transport.httpsupport.WearHttpCompanionTest.await;
import static com.normezo.watch.transport.httpsupport.WearHttpCompanionTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.normezo.watch.transport.httpsupport.model.DataItem;
import com.normezo.watch.transport.httpsupport.transporter.http.HttpTransporter;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.HashMap;

/** H7: the bytes of each channel add up, and the daily alarm clears them and arms itself again. */
@RunWith(RobolectricTestRunner.class)
public class TrafficStasisTest {

    @Test
    public void trafficAddsUpPerChannelAndIsClearedDaily() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            // Every reply is exactly 10 bytes, so each request counts as 4 bytes of "abcd" sent
            // plus 10 bytes received.
            exchange.sendResponseHeaders(200, 10);
            exchange.getResponseBody().write("0123456789".getBytes());
            exchange.close();
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        HttpTransporter transporter = new HttpTransporter(app);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/up";
        // Two items for "com.example.a" and one for "com.example.b" test both summing for one
        // owner and keeping owners apart.
        for (String owner : new String[]{"com.example.a", "com.example.a", "com.example.b"}) {
            DataItem item = DataItem.from(new JSONObject().put("owner", owner).put("url", url).put("data", "abcd").toString());
            assertEquals(200, transporter.request(app, item, new HashMap<>()).getCode());
        }
        server.stop(0);
        SharedPreferences traffic = app.getSharedPreferences("traffic_stat.xml", Context.MODE_PRIVATE);
        // Expected totals are a = 2 × (4 + 10) = 28 and b = 14. await polls because the counts
        // need not be stored by the time request returns.
        await(() -> traffic.getLong("com.example.a", 0) == 2 * (4 + 10) && traffic.getLong("com.example.b", 0) == 4 + 10);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm daily = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(daily.getTriggerAtMs());
        // The alarm is set for 23:59 in the default time zone and lies no more than a day ahead.
        assertEquals(23, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(59, at.get(Calendar.MINUTE));
        assertTrue(daily.getTriggerAtMs() - System.currentTimeMillis() <= 24 * 3600 * 1000L);

        // Firing the alarm clears every entry, and the handler arms the next daily alarm, so
        // exactly one alarm is scheduled again.
        alarms.fireAlarm(daily);
        idle();
        assertTrue(traffic.getAll().isEmpty());
        assertEquals(1, alarms.getScheduledAlarms().size());
    }
}
