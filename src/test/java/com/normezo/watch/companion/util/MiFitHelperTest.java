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
import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.TransportTestSupport;
import com.normezo.watch.transport.Transporter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MiFitHelperTest.App.class)
public class MiFitHelperTest {
    /**
     * The activity the listener is expected to start; the first test registers it with the package
     * manager and the second leaves it out.
     */
    private static final ComponentName HEALTH_APP =
            new ComponentName("com.xiaomi.hm.health", "com.xiaomi.hm.health.activity.StartUpActivity");
    private Application app;

    /** The app without its start-up; the test joins its health listener as onCreate does. */
    public static class App extends CompanionApplication {
        @Override
        public void onCreate() {
        }
    }

    @Before
    public void setUp() {
        Watch.reset();
        app = RuntimeEnvironment.getApplication();
        TransportTestSupport.startService(app);
        Watch.connect(app, "C0:FF:EE:00:00:05", "{\"v\":1}");
        Watch.setChannel(true);
        // The cast holds because the test config makes App the application class.
        App companion = (App) app;
        companion.healthTransporter = Transporter.get(app, "com.normezo.watch.health");
        // The listener is added before the transporter connects, so the first delivered item
        // already reaches it.
        companion.healthTransporter.addDataListener(companion.officeListener);
        companion.healthTransporter.connectTransportService();
        idle();
        // With activity checking on, starting an activity that no installed package resolves
        // throws, which is what produces the failed reply when the health app is absent.
        shadowOf(app).checkActivities(true);
    }

    private static void watchAsksForOfficeStretch() {
        TransportDataItem item = new TransportDataItem("com.normezo.watch.health");
        item.addAction("com.normezo.watch.companion.transport.OfficeSkretch");
        item.setData(new DataBundle());
        Watch.deliver(item);
        idle();
    }

    /**
     * The reply must be the last item sent; its show_training_result flag is returned.
     */
    private boolean watchToldResult() {
        TransportDataItem item = (TransportDataItem) Watch.lastSent().object;
        assertEquals("com.normezo.watch.companion.transport.OfficeSkretch.Result", item.getAction());
        return item.getData().getBoolean("show_training_result");
    }

    @Test
    public void officeStretchOpensHealthAppAndTellsWatch() {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(HEALTH_APP);
        watchAsksForOfficeStretch();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(HEALTH_APP, started.getComponent());
        assertTrue(started.getStringExtra("outside_web_url").startsWith("mifit://"));
        assertTrue(started.hasExtra("hm_id"));
        assertTrue(watchToldResult());
    }

    @Test
    public void withoutHealthAppWatchIsToldItFailed() {
        watchAsksForOfficeStretch();
        assertFalse(watchToldResult());
    }
}
