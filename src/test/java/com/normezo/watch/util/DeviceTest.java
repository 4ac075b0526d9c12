/*
 * Checks vendor ROM detection in OsUtil and DeviceCompatibility, the light status bar flag, and
 * how KeepAliveSettingIntent finds settings screens. ROM detection is driven by overriding system
 * properties. The intent tests register activities with ShadowPackageManager, so a lookup can
 * succeed only after a matching exported screen exists.
 */
package com.normezo.watch.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    @Test
    public void romIsFoundFromItsPropertiesOrKeywords() {
        Context context = RuntimeEnvironment.getApplication();
        // With no vendor properties overridden, detection falls back to OTHER.
        assertEquals(OsUtil.ROM.OTHER, OsUtil.getOs(context));
        assertFalse(DeviceCompatibility.MIUI.isMIUI(context));

        // A display id string alone is expected to select OsUtil.ROM.Flyme.
        ShadowSystemProperties.override("ro.build.display.id", "Flyme 6.2.0.0A");
        assertEquals(OsUtil.ROM.Flyme, OsUtil.getOs(context));

        // The display id override is still active, yet setting the version-name property is
        // expected to yield OsUtil.ROM.MIUI, so that property takes precedence.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        assertEquals(OsUtil.ROM.MIUI, OsUtil.getOs(context));
        assertTrue(DeviceCompatibility.MIUI.isMIUI(context));
        assertTrue(DeviceCompatibility.isSupportUnlockScreen(context));
    }

    @Test
    public void lightStatusBarSetsTheStandardFlagOffTheVendorRom() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Outside a vendor ROM, the standard SYSTEM_UI_FLAG_LIGHT_STATUS_BAR bit is expected on
        // the decor view.
        DeviceCompatibility.setLightStatusBar(activity, true);
        int ui = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, ui & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Test
    public void keepAliveIntentsPickTheFirstExportedScreen() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        // Before any matching activity is registered both lookups return null, so callers must
        // handle a null intent.
        assertNull(KeepAliveSettingIntent.getAutoStartIntent(context, OsUtil.ROM.MIUI));
        assertNull(KeepAliveSettingIntent.getPowerManagerIntent(context, OsUtil.ROM.OTHER));

        ComponentName autoStart = new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity");
        // exported is set to true because the lookup is expected to pick only exported screens.
        pm.addActivityIfNotPresent(autoStart).exported = true;
        assertEquals(autoStart, KeepAliveSettingIntent.getAutoStartIntent(context, OsUtil.ROM.MIUI).getComponent());

        ComponentName battery = new ComponentName("com.android.settings", "com.android.settings.BatterySettings");
        pm.addActivityIfNotPresent(battery).exported = true;
        // The battery screen is found through an intent filter on the standard action, with
        // CATEGORY_DEFAULT added because implicit activity resolution requires it.
        IntentFilter filter = new IntentFilter(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(battery, filter);
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS,
                KeepAliveSettingIntent.getPowerManagerIntent(context, OsUtil.ROM.OTHER).getAction());
    }
}
