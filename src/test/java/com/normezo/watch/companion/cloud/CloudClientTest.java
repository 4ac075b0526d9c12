/*
 * Exercises CloudClient against a local CloudServer by sending the same firmware-update query
 * first without an account and then after a registration. The request must be unauthorized
 * anonymously and accepted once signed in. The config callback set in setUp records every activity
 * passed to onUnauthed, which is how the test sees whether an unauthorized answer reached it.
 */
package com.normezo.watch.companion.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.normezo.cloud.CloudServer;
import com.normezo.passport.AccountManager;
import com.normezo.passport.ErrorCode;
import com.normezo.passport.IAccount;
import com.normezo.passport.entity.LoginInfo;
import com.normezo.passport.entity.NextActions;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class CloudClientTest {
    private CloudServer server;
    /**
     * Activities handed to onUnauthed, in call order. Its size counts how often the unauthorized
     * path fired.
     */
    private final List<FragmentActivity> unauthed = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        // Drops any shared AccountManager, so a login left by another test cannot make the first
        // request authorized.
        AccountManager.mDefaultInstance = null;
        CloudClient.config(new CloudClient.ConfigCallback() {
            public boolean isLogHeadersEnabled() {
                return true;
            }

            public boolean onLoginError(Activity activity, ErrorCode errorCode) {
                return false;
            }

            public void onMutexLogin(FragmentActivity fragmentActivity, long time) {
            }

            public void onNextActions(Context context, List<NextActions> list) {
            }

            public void onUnauthed(FragmentActivity fragmentActivity) {
                unauthed.add(fragmentActivity);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the config keeps this test's callback, with its reference to the list, from
        // receiving calls made by later tests.
        CloudClient.config(null);
    }

    @Test
    public void requestsCarryTheAccountTokenAndUnauthorizedReachesTheCallback() throws Exception {
        // The server offers version 2.0.0 for the everest model. The signed-in request must later
        // report this as targetFirmwareVersion.
        server.addRom("everest", "2.0.0", new byte[] {1, 2, 3}, 0, "");
        String url = HostManager.getApiHost(false, false) + "/devices/WATCH/hasNewVersion";
        Map<String, String> params = new HashMap<>();
        params.put("deviceVersion", "everest");
        params.put("firmwareVersion", "1.0.0");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        Response anonymous = CloudClient.doRequest(activity, CloudClient.newGet(url, params));
        assertTrue(CloudClient.isUnauthorized(anonymous));
        assertEquals(1, unauthed.size());
        // The same anonymous request made with the application context leaves the count at 1, so
        // the callback is not fired for this non-activity caller.
        CloudClient.doRequest(RuntimeEnvironment.getApplication(), CloudClient.newGet(url, params));
        assertEquals(1, unauthed.size());

        // Registration signs the account in on the default AccountManager. The callbacks are empty
        // because the effect is checked through the next request instead.
        AccountManager.getDefault(activity).registrations("grace", "pw", "Grace", null, "CN",
                new IAccount.Callback<LoginInfo, ErrorCode>() {
                    public void onSuccess(LoginInfo result) {
                    }

                    public void onError(ErrorCode error) {
                    }
                });
        Response signedIn = CloudClient.doRequest(activity, CloudClient.newGet(url, params));
        assertFalse(CloudClient.isUnauthorized(signedIn));
        JSONObject rom = new JSONObject(CloudClient.responseBodyString(signedIn));
        assertEquals("2.0.0", rom.getString("targetFirmwareVersion"));
    }
}
