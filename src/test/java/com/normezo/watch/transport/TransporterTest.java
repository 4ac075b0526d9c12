/*
 * Tests Transporter, the per-module client of DataTransportService, against the in-memory watch.
 * It covers sends queued before binding and their results, sends failing when the channel is down
 * or the service cannot be bound, routing of watch items by module, and channel state reaching
 * listeners, including ones added late. setUp resets the watch, starts the service and connects
 * the watch before each test.
 */
package com.normezo.watch.transport;

import static com.normezo.watch.transport.TransportTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.ingenic.iwds.Watch;
import com.normezo.watch.wifi.WifiInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransporterTest {
    private Application app;

    @Before
    public void setUp() {
        Watch.reset();
        app = RuntimeEnvironment.getApplication();
        TransportTestSupport.startService(app);
        Watch.connect(app, "C0:FF:EE:00:00:01", "{\"v\":1}");
        idle();
    }

    @Test
    public void sendReachesWatchAndCallbackGetsResultCode() {
        Watch.setChannel(true);
        // Transporter.get takes the module name, which becomes the host of every URI it sends.
        Transporter transporter = Transporter.get(app, "com.normezo.watch.settings");
        List<DataTransportResult> results = new ArrayList<>();
        DataBundle data = new DataBundle();
        data.putString("who", "phone");
        // sent before the service is bound: kept until it is
        transporter.send("com.normezo.watch.settings.I_AM_HERE", data, results::add);
        transporter.connectTransportService();
        idle();

        TransportDataItem item = (TransportDataItem) Watch.lastSent().object;
        assertEquals("Transport://com.normezo.watch.settings/com.normezo.watch.settings.I_AM_HERE", item.getUri().toString());
        assertEquals("phone", item.getData().getString("who"));
        assertEquals(1, results.size());
        assertEquals(DataTransportResult.RESULT_OK, results.get(0).getResultCode());

        Watch.setChannel(false);
        idle();
        // Null data is allowed, and the action needs no module prefix.
        transporter.send("enable_ap", null, results::add);
        idle();
        // With the channel closed, the watch records the send as failed with channel unavailable,
        // and the same code reaches the callback as the second result.
        assertEquals(DataTransportResult.RESULT_FAILED_CHANNEL_UNAVAILABLE, Watch.lastSent().resultCode);
        assertEquals(DataTransportResult.RESULT_FAILED_CHANNEL_UNAVAILABLE, results.get(1).getResultCode());
    }

    @Test
    public void keptSendsAnswerUnconnectedWhenTheServiceCannotBeBound() {
        // Every bind to the transport action fails from here on, so connectTransportService cannot
        // reach the service.
        shadowOf(app).declareActionUnbindable("com.normezo.watch.transport.DataTransportService");
        Transporter transporter = Transporter.get(app, "transport_module_calling_to_wear");
        List<DataTransportResult> results = new ArrayList<>();
        transporter.send("transport_module_calling_to_wear.ACTION_USER_ANSWERED", null, results::add);
        transporter.connectTransportService();
        idle();

        assertFalse(transporter.isTransportServiceConnected());
        // The send kept from before binding is still answered, with service unconnected, and
        // nothing reaches the watch.
        assertEquals(DataTransportResult.RESULT_FAILED_TRANSPORT_SERVICE_UNCONNECTED, results.get(0).getResultCode());
        assertEquals(0, Watch.sent().size());
    }

    @Test
    public void watchItemReachesOnlyListenersOfItsModule() {
        List<TransportDataItem> companion = new ArrayList<>();
        List<TransportDataItem> health = new ArrayList<>();
        Transporter.get(app, "com.normezo.watch.companion").addDataListener(companion::add);
        Transporter.get(app, "com.normezo.watch.health").addDataListener(health::add);
        Transporter.get(app, "com.normezo.watch.companion").connectTransportService();
        Transporter.get(app, "com.normezo.watch.health").connectTransportService();
        idle();

        // The module is health while the action has the companion prefix, so delivery must follow
        // the module and not the action's text.
        TransportDataItem item = new TransportDataItem("com.normezo.watch.health");
        item.addAction("com.normezo.watch.companion.transport.OfficeSkretch");
        DataBundle data = new DataBundle();
        data.putParcelable("wifi", new WifiInfo("home", "secret"));
        item.setData(data);
        Watch.deliver(item);
        idle();

        assertEquals(0, companion.size());
        assertEquals(1, health.size());
        assertEquals("com.normezo.watch.companion.transport.OfficeSkretch", health.get(0).getAction());
        // A Parcelable inside the item's bundle arrives with its fields intact.
        assertEquals("secret", ((WifiInfo) health.get(0).getData().getParcelable("wifi")).password);
    }

    @Test
    public void channelChangesReachEveryListenerAndLateListenersHearTheState() {
        List<Boolean> first = new ArrayList<>();
        List<Boolean> otherModule = new ArrayList<>();
        List<Boolean> late = new ArrayList<>();
        Transporter companion = Transporter.get(app, "com.normezo.watch.companion");
        companion.addChannelListener(first::add);
        companion.connectTransportService();
        idle();
        Watch.setChannel(true);
        idle();
        // Only the last value is checked, since connecting may also report the channel state once
        // before it opens.
        assertEquals(Boolean.TRUE, first.get(first.size() - 1));

        Transporter wififtp = Transporter.get(app, "com.normezo.wififtp");
        wififtp.connectTransportService();
        idle();
        // This listener is added after the channel opened and must hear the current state once, as
        // must a second listener on companion.
        wififtp.addChannelListener(otherModule::add);
        companion.addChannelListener(late::add);
        idle();
        assertEquals(List.of(true), otherModule);
        assertEquals(List.of(true), late);

        Watch.setChannel(false);
        idle();
        assertEquals(Boolean.FALSE, first.get(first.size() - 1));
        assertEquals(List.of(true, false), otherModule);
        assertEquals(List.of(true, false), late);
        // Closing the channel must not unbind the service.
        assertTrue(companion.isTransportServiceConnected());
    }
}
