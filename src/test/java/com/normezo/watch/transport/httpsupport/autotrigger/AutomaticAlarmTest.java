/*
 * Checks two automatic alarms that share one AutoAlarmQueue. They must use a single AlarmManager
 * alarm at the earliest trigger time and broadcast their actions in trigger order when it fires.
 * They must broadcast nothing while airplane mode is on. A receiver registered for both actions
 * records each one heard.
 */
package com.normezo.watch.transport.httpsupport.autotrigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;

import com.normezo.watch.transport.httpsupport.autotrigger.baseautoalarm.AutoAlarmQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** H6: the automatic alarms broadcast in trigger order, and stay quiet in airplane mode. */
@RunWith(RobolectricTestRunner.class)
public class AutomaticAlarmTest {
    private static final String TRANS = "com.normezo.watch.http_support.TRANS_AUTOMATIC";
    private static final String WIFI = "com.normezo.watch.wifiuploaddata.AUTOMATIC";

    @Test
    public void alarmsBroadcastInTriggerOrderButNotInAirplaneMode() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter(TRANS);
        filter.addAction(WIFI);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, filter);
        AutoAlarmQueue queue = new AutoAlarmQueue(app);
        WifiTransAutomaticAlarm wifi = new WifiTransAutomaticAlarm(app, queue);
        TransportDataAutomaticAlarm trans = new TransportDataAutomaticAlarm(app, queue);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        long now = System.currentTimeMillis();
        wifi.arm(now - 1000, 0);
        // trans is armed second but with the earlier time, so the one scheduled alarm moves to now
        // - 2000.
        trans.arm(now - 2000, 0);
        assertEquals(now - 2000, alarms.peekNextScheduledAlarm().getTriggerAtMs());
        // One firing broadcasts both due alarms, TRANS first because its time is earlier, and
        // leaves nothing scheduled.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(TRANS, WIFI), heard);
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // With airplane mode on, firing the alarm adds no broadcast, so heard stays at 2.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        trans.arm(now - 500, 0);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, heard.size());
    }
}
