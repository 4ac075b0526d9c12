/*
 * Drives DataTransportService through its start command and both kinds of binder. It checks the
 * foreground notification, the start broadcast, and BLE being switched by set_status intents. It
 * also checks that listeners and send callbacks registered and then unregistered receive nothing
 * afterwards.
 */
package com.normezo.watch.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;

import com.ingenic.iwds.Watch;
import com.normezo.watch.ble.trasnfer.BLEDataTransfor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataTransportServiceTest {

    @Test
    public void startsInForegroundBroadcastsStartAndFollowsBleSetStatus() {
        Watch.reset();
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<DataTransportService> controller = TransportTestSupport.startService(app);

        // The service must be in the foreground under notification id 8888 right after its first
        // start command.
        assertEquals(8888, shadowOf(controller.get()).getLastForegroundNotificationId());
        assertEquals("com.normezo.watch.transport.DataTransportService.Start",
                shadowOf(app).getBroadcastIntents().get(0).getAction());

        BLEDataTransfor ble = BLEDataTransfor.getInstance(app);
        // Start ids 2 and 3 follow the 1 used by startService; status 1 starts BLE and status 0
        // stops it.
        controller.withIntent(new Intent("action.normezo.ble.set_status").putExtra("key_ble_set_status", 1)).startCommand(0, 2);
        assertTrue(ble.isStarted());
        controller.withIntent(new Intent("action.normezo.ble.set_status").putExtra("key_ble_set_status", 0)).startCommand(0, 3);
        assertFalse(ble.isStarted());
    }

    @Test
    public void unregisteringThroughEitherBinderStopsDelivery() throws Exception {
        Watch.reset();
        Application app = RuntimeEnvironment.getApplication();
        DataTransportService service = TransportTestSupport.startService(app).get();
        Watch.connect(app, "C0:FF:EE:00:00:01", "{}");
        List<String> heard = new ArrayList<>();
        ITransportDataListener data = new ITransportDataListener.Stub() {
            @Override
            public void onDataReceived(TransportDataItem item) {
                heard.add(item.getAction());
            }
        };
        ITransportChannelListener channel = new ITransportChannelListener.Stub() {
            @Override
            public void onChannelChanged(boolean connected) {
                heard.add("channel " + connected);
            }
        };
        // a client in another process: each call brings a new proxy of its callback
        Binder remote = new Binder();
        // Both the TransportBinder built on the service and the binder from onBind must behave the
        // same way.
        for (ITransportDataService binder : List.of(new TransportBinder(service), (ITransportDataService) service.onBind(null))) {
            binder.registerDataListener("m", data);
            binder.registerChannelListener("m", channel);
            binder.registersendCallbackListener(ITransportCallbackListener.Stub.asInterface(remote));
            binder.unregisterDataListener("m");
            binder.unregisterChannelListener("m");
            // asInterface returns a new proxy here, so the unregistration must remove the callback
            // by its binder and not by object identity.
            binder.unregistersendCallbackListener(ITransportCallbackListener.Stub.asInterface(remote));
            TransportTestSupport.idle();
            // Whatever registration itself delivered is dropped, so only events after
            // unregistering count.
            heard.clear();

            Watch.setChannel(true);
            Watch.setChannel(false);
            Watch.deliver(new TransportDataItem(Uri.parse("Transport://m/a"), 1));
            TransportTestSupport.idle();
            // Channel changes and an item for module m must reach neither listener.
            assertEquals(List.of(), heard);
            assertEquals(0, DataTransportService.getDataSendResultCallbacks(service).size());
        }
    }
}
