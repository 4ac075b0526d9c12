/*
 * Checks that Analytics forwards events and errors to MobclickAgent, to MiStatInterface and to its
 * tracker, read back through their recorded lists. A later config call should switch that
 * forwarding off. tearDown resets Analytics.enabled and both RECORDED lists because they are
 * static and would otherwise carry over into other tests.
 */
package com.normezo.watch.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @After
    public void tearDown() {
        Analytics.enabled = false;
        MobclickAgent.RECORDED.clear();
        MiStatInterface.RECORDED.clear();
    }

    @Test
    public void eventsAndErrorsReachEachEnabledSdkUntilSwitchedOff() {
        Context context = RuntimeEnvironment.getApplication();
        // The expected lists show what this call sets up: debug mode on, activity-duration
        // tracking off, MiStat logging on, its exception catcher off, and "inner" passed to
        // initialize.
        Analytics.config(context, true, true, true, true, false, "inner");
        HashMap<String, String> props = new HashMap<>();
        props.put("mode", "run");
        Analytics.event(context, "Start");
        Analytics.event(context, "Sport", props, 3);
        Analytics.exception(new IllegalStateException("bad"));

        assertEquals(Arrays.asList("setDebugMode:true", "openActivityDurationTrack:false", "onEvent:Start",
                "onEventValue:Sport:{mode=run}:3", "reportError:java.lang.IllegalStateException: bad"),
                MobclickAgent.RECORDED);
        assertEquals(Arrays.asList("initialize:YOUR_MI_APP_ID:inner", "enableLog", "enableExceptionCatcher:false",
                "recordCountEvent:Event:Start", "recordCalculateEvent:Event:Sport:3:{mode=run}"),
                MiStatInterface.RECORDED);
        // containsAll tolerates other tracker entries; an event without props or a value is
        // expected as "Start:null:{}".
        assertTrue(Analytics.getTracker().recorded.containsAll(Arrays.asList("Start:null:{}", "Sport:3:{mode=run}")));

        // This three-argument config is expected to stop forwarding, so "Dropped" reaches neither
        // SDK and getMiDeviceId returns an empty string.
        Analytics.config(context, false, true, true);
        Analytics.event(context, "Dropped");
        assertFalse(MobclickAgent.RECORDED.contains("onEvent:Dropped"));
        assertFalse(MiStatInterface.RECORDED.contains("recordCountEvent:Event:Dropped"));
        assertEquals("", Analytics.getMiDeviceId(context));
    }
}
