/*
 * Checks NetworkUtil.isOnline and isOffline against Robolectric's ConnectivityManager shadow. The
 * active network info is swapped between steps, so each assertion sees a different connection
 * state.
 */
package com.normezo.watch.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {
    @Test
    public void onlineFollowsTheActiveNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        // Robolectric's default active network is expected to count as online before the shadow is
        // changed.
        assertTrue(NetworkUtil.isOnline(context));

        // A network is still present here, but its state is DISCONNECTED, and the test expects
        // that to count as offline.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertTrue(NetworkUtil.isOffline(context));

        // With no active network at all, isOnline is expected to be false.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetworkUtil.isOnline(context));
    }
}
