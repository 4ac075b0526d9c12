/*
 * Runs the watch side of the transport with GlobalDefine.IS_WATCH set. An app's WearHttpClient
 * binds to DuplexDataExchangeService, and its request passes through HttpTransportManager onto the
 * link. An answer delivered back over the link reaches the client's response listener, and an
 * internal sync command reaches its custom-command listener. Robolectric's bind shadow supplies
 * the service binder, since no real service is started. tearDown clears IS_WATCH so that later
 * tests in the same JVM run as the phone.
 */
package com.normezo.watch.transport.httpsupport;

import static com.normezo.watch.transport.httpsupport.WearHttpCompanionTest.await;
import static com.normezo.watch.transport.httpsupport.WearHttpCompanionTest.awaitAnswer;
import static com.normezo.watch.transport.httpsupport.WearHttpCompanionTest.idle;
import static com.normezo.watch.transport.httpsupport.WearHttpCompanionTest.watchSends;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

import com.ingenic.iwds.Watch;
import com.normezo.watch.transport.TransportTestSupport;
import com.normezo.watch.transport.httpsupport.cacher.DataCacher;
import com.normezo.watch.transport.httpsupport.client.WearHttpClient;
import com.normezo.watch.transport.httpsupport.control.service.ClientExchangee;
import com.normezo.watch.transport.httpsupport.control.service.HttpTransportManager;
import com.normezo.watch.transport.httpsupport.global.GlobalDataSyncKicker;
import com.normezo.watch.transport.httpsupport.model.DataItem;
import com.normezo.watch.transport.httpsupport.transporter.server.DuplexDataExchangeService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** H4 and H5: on the watch, an app's request goes through the service to the phone and the answer comes back. */
@RunWith(RobolectricTestRunner.class)
public class WatchSideTest {

    @After
    public void tearDown() {
        GlobalDefine.IS_WATCH = false;
    }

    @Test
    public void clientRequestGoesToThePhoneAndTheAnswerComesBack() throws Exception {
        // the kicker reads the flag once, when its class loads: load it as the phone's, as other tests expect
        GlobalDataSyncKicker kicker = GlobalDataSyncKicker.getInstance();
        GlobalDefine.IS_WATCH = true;
        Application app = RuntimeEnvironment.getApplication();
        // here the watch stand-in plays the phone at the other end of the link
        Watch.reset();
        TransportTestSupport.startService(app);
        Watch.connect(app, "C0:FF:EE:00:00:06", "{}");
        Watch.setChannel(true);
        // Marks the device as connected in system settings before HttpTransportManager is created.
        Settings.System.putInt(app.getContentResolver(), "com.normezo.watch.extra.DEVICE_CONNECTION_STATUS", 1);
        HttpTransportManager.getInstance(app);
        Intent bind = new Intent(app, DuplexDataExchangeService.class);
        // bindService for this intent returns the binder of a freshly created
        // DuplexDataExchangeService, so client.connect gets a live binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, DuplexDataExchangeService.class),
                Robolectric.buildService(DuplexDataExchangeService.class).create().get().onBind(bind));
        idle();

        WearHttpClient client = new WearHttpClient(app);
        List<DataItem> answers = new ArrayList<>();
        List<DataItem> commands = new ArrayList<>();
        client.setOnResponseListener(answers::add);
        client.setOnCustomCommandListener(commands::add);
        client.connect();
        idle();

        DataItem request = DataItem.from(new JSONObject().put("id", "5001").put("action", "com.example.weather.Forecast")
                .put("url", "http://127.0.0.1:1/forecast").toString());
        // The test expects 0 from request before it waits for the item to go out over the link.
        assertEquals(0, client.request(request));
        DataItem sent = awaitAnswer("5001");
        // The JSON set no owner, so the service fills in the calling app's package.
        assertEquals(app.getPackageName(), sent.getOwner());
        // Once the item is sent it no longer waits in the cache.
        await(() -> DataCacher.getInstance(app).query("5001") == null);
        // A second request, given as JSON straight to ClientExchangee, must take the same path as
        // one from a bound client.
        new ClientExchangee(HttpTransportManager.getInstance(app), app).onDataFromClient(
                new JSONObject(request.toString()).put("id", "5002").toString());
        awaitAnswer("5002");

        // The sent item is turned into an answer (state 0, code 200, data "sunny") and delivered
        // back over the link.
        sent.setState(0);
        sent.setCode(200);
        sent.setData("sunny");
        watchSends(sent);
        await(() -> !answers.isEmpty());
        assertEquals("sunny", answers.get(0).getData());

        // The internal command built with "*" must reach the custom-command listener, not the
        // response listener.
        watchSends(kicker.genInternalSyncAction("*", "sync-internal-for-assist"));
        await(() -> !commands.isEmpty());
        assertEquals("sync-internal-for-assist", commands.get(0).getAction());
        assertTrue(GlobalDefine.supportNewSync());
    }
}
