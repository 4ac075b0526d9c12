/*
 * Tests the watch's web requests going through the started companion app for a signed-in user. A
 * local CloudServer serves a newer ROM for device A1, the account singletons are cleared and a
 * user is registered, and the watch is connected with its channel open. The tests check that a
 * version request is answered with the server's reply, that the token query gets the account's
 * token, and that a request made offline is cached and then sent once connectivity returns.
 */
package com.normezo.watch.transport.httpsupport;

import static com.normezo.watch.transport.httpsupport.WearHttpCompanionTest.await;
import static com.normezo.watch.transport.httpsupport.WearHttpCompanionTest.awaitAction;
import static com.normezo.watch.transport.httpsupport.WearHttpCompanionTest.awaitAnswer;
import static com.normezo.watch.transport.httpsupport.WearHttpCompanionTest.idle;
import static com.normezo.watch.transport.httpsupport.WearHttpCompanionTest.watchSends;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ingenic.iwds.Watch;
import com.normezo.cloud.CloudServer;
import com.normezo.passport.AccountManager;
import com.normezo.passport.ErrorCode;
import com.normezo.passport.IAccount;
import com.normezo.passport.entity.LoginInfo;
import com.normezo.passport.user.AccountService;
import com.normezo.watch.companion.AppStart;
import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.transport.httpsupport.cacher.DataCacher;
import com.normezo.watch.transport.httpsupport.global.PublicParamsBuilder;
import com.normezo.watch.transport.httpsupport.model.DataItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The watch's web requests through the started app, for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CompanionApplication.class)
public class AppHttpSupportTest {
    private CompanionApplication app;
    private CloudServer cloud;
    private AccountManager account;

    @Before
    public void setUp() throws Exception {
        // The local server offers version 2.0.0 for device A1, so a watch on 1.0.0 has an update.
        cloud = CloudServer.start();
        cloud.addRom("A1", "2.0.0", new byte[]{1, 2, 3}, 1, "fixes");
        Watch.reset();
        app = AppStart.run();
        // Clearing the default manager and stored accounts makes each test register its user
        // afresh.
        AccountManager.mDefaultInstance = null;
        AccountService.sAccounts.clear();
        account = AccountManager.getDefault(app);
        account.registrations("13800000000", "pw", "Name", null, "CN", new IAccount.Callback<LoginInfo, ErrorCode>() {
            @Override
            public void onSuccess(LoginInfo info) {
            }

            @Override
            public void onError(ErrorCode e) {
            }
        });
        Watch.connect(app, "C0:FF:EE:00:00:05", "{\"v\":1}");
        Watch.setChannel(true);
        idle();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    private void watchAsksForRom(String id) throws Exception {
        // The id is what the answer is matched by; the url points at the local server's version
        // check.
        watchSends(DataItem.from(new JSONObject().put("id", id).put("owner", "com.example.ota")
                .put("action", "com.example.ota.Check")
                .put("url", cloud.url() + "/devices/WATCH/hasNewVersion?deviceVersion=A1&firmwareVersion=1.0.0").toString()));
    }

    @Test
    public void theModuleAsksTheAppForTheSignedInAccount() throws Exception {
        assertNotNull(account.getAccessToken());

        watchAsksForRom("7001");
        DataItem answer = awaitAnswer("7001");
        // The answer carries the HTTP status and the server's body, whose targetFirmwareVersion is
        // the ROM added in setUp.
        assertEquals(200, answer.getCode());
        assertEquals("2.0.0", new JSONObject(answer.getData()).getString("targetFirmwareVersion"));

        // The _query_token action is answered with an _arrival_token item holding the access
        // token.
        watchSends(new DataItem(null, "_query_token", "com.example.ota", null));
        assertEquals(account.getAccessToken(), awaitAction("_arrival_token").getData());
        assertEquals(account.getCurrentUid(), new PublicParamsBuilder().getUserId());
    }

    @Test
    public void aRequestCachedOfflineGoesUpWhenTheNetworkIsBack() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // With no active network, the request is not sent but stored in the DataCacher under its
        // id.
        shadowOf(cm).setActiveNetworkInfo(null);
        watchAsksForRom("7007");
        await(() -> DataCacher.getInstance(app).query("7007", 4) != null);

        shadowOf(cm).setActiveNetworkInfo(connected);
        // Putting the network back and sending the connectivity broadcast makes the app send the
        // cached request.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        assertEquals(200, awaitAnswer("7007").getCode());
    }
}
