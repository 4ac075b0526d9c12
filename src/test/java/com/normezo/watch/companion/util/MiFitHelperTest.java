package com.normezo.watch.companion.util;

import static com.normezo.watch.transport.TransportTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.ingenic.iwds.Watch;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.TransportTestSupport;
import com.normezo.watch.transport.Transporter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MiFitHelperTest {
    private static final ComponentName HEALTH_APP =
            new ComponentName("com.xiaomi.hm.health", "com.xiaomi.hm.health.activity.StartUpActivity");
    private Application app;
    private Transporter health;

    @Before
    public void setUp() {
        Watch.reset();
        app = RuntimeEnvironment.getApplication();
        TransportTestSupport.startService(app);
        Watch.connect(app, "C0:FF:EE:00:00:05", "{\"v\":1}");
        Watch.setChannel(true);
        health = Transporter.get(app, "com.normezo.watch.health");
        health.connectTransportService();
        idle();
        shadowOf(app).checkActivities(true);
    }

    private boolean watchToldResult() {
        TransportDataItem item = (TransportDataItem) Watch.lastSent().object;
        assertEquals("com.normezo.watch.companion.transport.OfficeSkretch.Result", item.getAction());
        return item.getData().getBoolean("show_training_result");
    }

    @Test
    public void officeStretchOpensHealthAppAndTellsWatch() {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(HEALTH_APP);
        MiFitHelper.skipToOfficeSkretch(app, health);
        idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(HEALTH_APP, started.getComponent());
        assertTrue(started.getStringExtra("outside_web_url").startsWith("mifit://"));
        assertTrue(started.hasExtra("hm_id"));
        assertTrue(watchToldResult());
    }

    @Test
    public void withoutHealthAppWatchIsToldItFailed() {
        MiFitHelper.skipToOfficeSkretch(app, health);
        idle();
        assertFalse(watchToldResult());
    }
}
