package com.normezo.watch.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ingenic.iwds.Watch;
import com.normezo.watch.ble.trasnfer.BLEDataTransfor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class DataTransportServiceTest {

    @Test
    public void startsInForegroundBroadcastsStartAndFollowsBleSetStatus() {
        Watch.reset();
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<DataTransportService> controller = TransportTestSupport.startService(app);

        assertEquals(8888, shadowOf(controller.get()).getLastForegroundNotificationId());
        assertEquals("com.normezo.watch.transport.DataTransportService.Start",
                shadowOf(app).getBroadcastIntents().get(0).getAction());

        BLEDataTransfor ble = BLEDataTransfor.getInstance(app);
        controller.withIntent(new Intent("action.normezo.ble.set_status").putExtra("key_ble_set_status", 1)).startCommand(0, 2);
        assertTrue(ble.isStarted());
        controller.withIntent(new Intent("action.normezo.ble.set_status").putExtra("key_ble_set_status", 0)).startCommand(0, 3);
        assertFalse(ble.isStarted());
    }
}
