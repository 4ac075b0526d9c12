/*
 * Tests InitialState's static binding flags, its login and user-info checks, and the helpers that
 * open each start-up screen. setUp builds a live Activity, used both as the Context and as the
 * recorder of started activities. It also resets the Box stores with their defaults, the
 * DeviceManager singleton, UserInfoManager and BindingState, so each test starts with nothing
 * logged in, bound or saved.
 */
package com.normezo.watch.companion.initial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.normezo.watch.companion.account.UserInfoManager;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.initial.InitialState.BindingState;
import com.normezo.watch.companion.settings.SettingFeedbackActivity;
import com.normezo.watch.companion.ui.activity.DeviceBindQRScanActivity;
import com.normezo.watch.companion.ui.activity.DeviceBindingTipActivity;
import com.normezo.watch.companion.ui.activity.DeviceInitBindActivity;
import com.normezo.watch.companion.ui.activity.LoginActivity;
import com.normezo.watch.companion.ui.activity.LoginByMailActivity;
import com.normezo.watch.util.Box;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class InitialStateTest {

    private Activity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        // setup drives the activity through its lifecycle, so the screen helpers can start
        // activities from it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadow = shadowOf(activity);
        Box.boxes.clear();
        Box.initDefault(activity);
        DeviceManager.instance = null;
        UserInfoManager.reset();
        BindingState.clear();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls walk the starts in
     * order and check each target class.
     */
    private Intent next(Class<?> screen) {
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void bindingStateKeepsPairSuccessThroughRestoreAndFinish() {
        assertFalse(BindingState.isBinding());
        BindingState.start();
        assertTrue(BindingState.isBinding());
        // pairSuccess before pairConfirmed is ignored. It takes effect only once the pair has been
        // confirmed.
        BindingState.pairSuccess();
        assertFalse("success only follows a confirmed pair", BindingState.isPairSuccess());
        BindingState.pairConfirmed();
        BindingState.pairSuccess();
        assertTrue(BindingState.isPairSuccess());
        // restore and notRestore toggle only the restoring flag. finish ends the binding but keeps
        // pair success set.
        BindingState.restore();
        assertTrue(BindingState.isRestoring() && BindingState.isPairSuccess());
        BindingState.notRestore();
        assertFalse(BindingState.isRestoring());
        assertTrue(BindingState.isPairSuccess());
        BindingState.finish();
        assertFalse(BindingState.isBinding());
        assertTrue(BindingState.isPairSuccess());

        BindingState.saveBindingDevice("AA:BB:CC:DD:EE:01");
        assertEquals("AA:BB:CC:DD:EE:01", BindingState.getSavedBindingDevice());
        // clear drops the saved address and leaves the binding marked as canceled.
        BindingState.clear();
        assertNull(BindingState.getSavedBindingDevice());
        assertTrue(BindingState.isCanceled());
    }

    @Test
    public void loginAndUserInfoState() {
        assertTrue(InitialState.isNeedLogin());
        InitialState.setLogined(true);
        assertFalse(InitialState.isNeedLogin());

        assertTrue(InitialState.isNeedSettingUserInfo());
        // Writing user info with a country makes the setting-user-info check pass. UserInfoManager
        // is reset after the write, before the check is read.
        Box.putUserInfo("{\"country\":\"CN\"}");
        UserInfoManager.reset();
        assertFalse(InitialState.isNeedSettingUserInfo());
        InitialState.toSettingUserInfo(activity, true);
        // Passing true starts the tip screen as a fresh task, with both NEW_TASK and CLEAR_TASK
        // flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next(InitUserInfoTipActivity.class).getFlags());
    }

    @Test
    public void opensEachScreenWithItsExtras() {
        // With no current device, toBind records BIND_START. Once a device is saved and active,
        // the same call records BIND_NEW_DEVICE, and binding is no longer needed.
        InitialState.toBind(activity, false);
        next(DeviceInitBindActivity.class);
        assertEquals(InitialState.BIND_START, InitialState.sBindState);
        Device device = new Device("AA:BB:CC:DD:EE:01", 1);
        DeviceManager.getManager(activity).save(device, true);
        DeviceManager.getManager(activity).active(device);
        InitialState.toBind(activity, false);
        next(DeviceInitBindActivity.class);
        assertEquals(InitialState.BIND_NEW_DEVICE, InitialState.sBindState);
        assertFalse(InitialState.isNeedBindDevice(activity));

        // Each helper passes its boolean or action through to the screen it opens, as the extras
        // below show.
        InitialState.toBindingTip(activity, true);
        assertTrue(next(DeviceBindingTipActivity.class).getBooleanExtra("Restore", false));
        InitialState.toFeedback(activity, true);
        assertTrue(next(SettingFeedbackActivity.class).getBooleanExtra("IsLoginFail", false));
        InitialState.toLowBatteryTip(activity);
        assertEquals(InitialState.ACTION_LOW_BATTERY, next(InitialNotSupportTipActivity.class).getAction());

        // With country CN, toRegister opens LoginActivity marked as registering. With country US,
        // toLogin opens LoginByMailActivity.
        Box.putUserInfo("{\"country\":\"CN\"}");
        UserInfoManager.reset();
        InitialState.toRegister(activity);
        assertTrue(next(LoginActivity.class).getBooleanExtra("IsRegister", false));
        Box.putUserInfo("{\"country\":\"US\"}");
        UserInfoManager.reset();
        InitialState.toLogin(activity);
        next(LoginByMailActivity.class);

        // With Bluetooth off, the binding check returns false and starts a tip for result under
        // REQUEST_ENABLE_BT, carrying the unavailable-message key.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertFalse(InitialState.environmentVerifyForBinding(activity));
        ShadowActivity.IntentForResult tip = shadow.getNextStartedActivityForResult();
        assertEquals(InitialState.REQUEST_ENABLE_BT, tip.requestCode);
        assertEquals("message.bluetooth.unavailable", tip.intent.getStringExtra("normezo.watch.message"));

        // The QR scan screen is started for a result, so it is read from the for-result queue
        // rather than through next.
        InitialState.toScan(activity);
        assertEquals(DeviceBindQRScanActivity.class.getName(),
                shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
