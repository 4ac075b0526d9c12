/*
 * Checks AppUtil's package queries against the test app itself. The version string is expected as
 * the BuildConfig name and code joined by a dash, and the channel as "inner" from manifest
 * meta-data. isSelf should match the package name regardless of case. For an absent package,
 * isAppExists should return false and getUID should return 0.
 */
package com.normezo.watch.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.normezo.watch.hmwatchmanager.BuildConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {
    @Test
    public void ownPackageInfoAndOtherPackages() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(BuildConfig.VERSION_NAME + "-" + BuildConfig.VERSION_CODE, AppUtil.getVersionNameAndCode(context));
        assertEquals(BuildConfig.VERSION_CODE, AppUtil.getVersionCode(context));
        assertEquals("inner", AppUtil.getMetaDataChannel(context));
        assertTrue(AppUtil.isSelf(context, "COM.NORMEZO.WATCH.HMWATCHMANAGER"));
        assertTrue(AppUtil.isAppExists(context, context.getPackageName()));
        assertFalse(AppUtil.isAppExists(context, "com.example.absent"));
        assertEquals(0, AppUtil.getUID(context, "com.example.absent"));
        assertEquals("Android_35", AppUtil.getSystemVersion());
    }
}
