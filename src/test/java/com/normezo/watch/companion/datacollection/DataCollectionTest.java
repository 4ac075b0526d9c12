/*
 * Feeds a gzip-compressed usage report from the simulated watch into DataCollection and checks the
 * analytics events it records. The report is JSON holding a data array of record strings, plus rom
 * and uuid_source. Each record with an eid must become one recordCountEvent. Its parameters merge
 * the record's pms entries with ver, with its stmp renamed to timestamp, and with rom and
 * uuid_source. Calls are read from MiStatInterface.RECORDED, and parameter order is normalized
 * before comparing.
 */
package com.normezo.watch.companion.datacollection;

import static com.normezo.watch.transport.TransportTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.ingenic.iwds.Watch;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.TransportTestSupport;
import com.normezo.watch.util.Analytics;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DataCollectionTest {

    @After
    public void tearDown() {
        // Analytics.enabled and the recorded list are static, so they are reset after the test to
        // keep events from leaking into other tests.
        Analytics.enabled = false;
        MiStatInterface.RECORDED.clear();
    }

    @Test
    public void watchUsageDataBecomesAnalyticsEvents() throws Exception {
        Watch.reset();
        Application app = RuntimeEnvironment.getApplication();
        TransportTestSupport.startService(app);
        Watch.connect(app, "C0:FF:EE:00:00:08", "{\"v\":1}");
        Watch.setChannel(true);
        // Enables Analytics for this test. RECORDED is cleared right after, so calls made while
        // configuring are not counted.
        Analytics.config(app, true, false, false, false, false, "inner");
        MiStatInterface.RECORDED.clear();
        DataCollection collection = new DataCollection(app);
        idle();

        // Three records, the middle one an empty object. Only two events are expected, so a record
        // without an eid must yield none.
        JSONArray records = new JSONArray()
                .put(new JSONObject().put("eid", "WatchFaceChanged").put("stmp", "1700000000").put("ver", "2")
                        .put("pms", new JSONObject().put("face", "classic")).toString())
                .put("{}")
                .put(new JSONObject().put("eid", "AlarmSet").put("stmp", "1700000100").put("ver", "2")
                        .put("pms", new JSONObject()).toString());
        String json = new JSONObject().put("data", records).put("rom", "1.2.3").put("uuid_source", "u-1").toString();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the gzip stream through try-with-resources writes its trailer before the bytes
        // are taken.
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(json.getBytes("UTF-8"));
        }
        // The item goes out under the wearubc package with the ubcdata action, and DataCollection
        // is expected to pick it up.
        TransportDataItem item = new TransportDataItem("com.normezo.watch.wearubc");
        item.addAction("com.normezo.watch.action.ubcdata");
        DataBundle data = new DataBundle();
        data.putByteArray("data", bytes.toByteArray());
        item.setData(data);
        Watch.deliver(item);
        idle();
        // DataCollection does its work on its own handler thread, so that thread's looper is idled
        // as well after the delivery is dispatched.
        shadowOf(collection.handlerThread.getLooper()).idle();

        List<String> events = new ArrayList<>();
        for (String record : MiStatInterface.RECORDED) {
            // Only event records are kept; anything recorded with another prefix is ignored.
            if (record.startsWith("recordCountEvent:Event:")) {
                events.add(record);
            }
        }
        assertEquals(2, events.size());
        assertEquals("recordCountEvent:Event:WatchFaceChanged:" + sorted("face=classic", "rom=1.2.3", "timestamp=1700000000",
                "uuid_source=u-1", "ver=2"), sortedRecord(events.get(0)));
        assertEquals("recordCountEvent:Event:AlarmSet:" + sorted("rom=1.2.3", "timestamp=1700000100", "uuid_source=u-1", "ver=2"),
                sortedRecord(events.get(1)));
    }

    /**
     * Builds the sorted list form. For example, sorted("ver=2", "rom=1.2.3") gives "[rom=1.2.3,
     * ver=2]".
     */
    private static String sorted(String... entries) {
        List<String> list = new ArrayList<>(java.util.Arrays.asList(entries));
        Collections.sort(list);
        return list.toString();
    }

    /**
     * Rewrites a record that ends in a map's text so map order does not matter. For example,
     * "...:AlarmSet:{ver=2, rom=1.2.3}" becomes "...:AlarmSet:[rom=1.2.3, ver=2]". The record must
     * contain '{' and end with '}'.
     */
    private static String sortedRecord(String record) {
        int brace = record.indexOf('{');
        String head = record.substring(0, brace);
        String[] entries = record.substring(brace + 1, record.length() - 1).split(", ");
        return head + sorted(entries);
    }
}
