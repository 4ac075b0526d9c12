/*
 * Checks that SmartHomeServer, on a SMARTHOME_INFO message from the watch, posts the mac, uid and
 * did binding to CloudServer, fetches a token and sends it to the watch as SMARTHOME_TOKEN. After
 * release and a new init, it must return the same token, session id and uid without any message.
 * setUp starts CloudServer, connects a watch with an open channel and clears the singleton;
 * tearDown releases the server and stops CloudServer.
 */
package com.normezo.watch.companion.miot;

import static com.normezo.watch.transport.TransportTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.ingenic.iwds.Watch;
import com.normezo.cloud.CloudServer;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.TransportTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmartHomeServerTest {
    private static final String MAC = "C0:FF:EE:00:00:09";
    private CloudServer cloud;
    private Application app;

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.start();
        Watch.reset();
        app = RuntimeEnvironment.getApplication();
        TransportTestSupport.startService(app);
        Watch.connect(app, MAC, "{\"v\":1}");
        Watch.setChannel(true);
        // Clearing the singleton leaves init to create a new server for this test.
        SmartHomeServer.instance = null;
    }

    @After
    public void tearDown() {
        SmartHomeServer.release();
        SmartHomeServer.instance = null;
        cloud.stop();
    }

    /**
     * Runs the tasks queued on the server's workThread looper, then drains the main looper, so
     * results passing through either thread are in place.
     */
    private static void work() {
        shadowOf(SmartHomeServer.get().workThread.getLooper()).idle();
        idle();
    }

    @Test
    public void watchBindingIsPostedAndItsTokenFetchedSentAndRestoredAfterRestart() throws Exception {
        SmartHomeServer.init(app);
        idle();
        work();

        TransportDataItem item = new TransportDataItem("com.normezo.smarthome");
        item.addAction("com.normezo.watch.action.SMARTHOME_INFO");
        DataBundle info = new DataBundle();
        info.putString("macAddress", MAC);
        info.putString("uid", "miot-uid-1");
        info.putString("did", "miot-did-1");
        item.setData(info);
        Watch.deliver(item);
        idle();
        work();

        // The binding posted to CloudServer is keyed by the watch's mac and holds the uid and did
        // from the message.
        JSONObject bind = cloud.miotBinds.get(MAC);
        assertNotNull(bind);
        assertEquals("miot-uid-1", bind.getString("uid"));
        assertEquals("miot-did-1", bind.getString("did"));
        JSONObject token = cloud.miotTokens.get(MAC);
        TransportDataItem sent = (TransportDataItem) Watch.lastSent().object;
        assertEquals("com.normezo.watch.action.SMARTHOME_TOKEN", sent.getAction());
        // The token and session id sent to the watch must match what CloudServer issued for this
        // mac.
        assertEquals(token.getString("token"), sent.getData().getString("token"));
        assertEquals(token.getString("sessionId"), sent.getData().getString("sessionId"));

        // After release, init alone, with no new watch message, must bring back the token, session
        // id and uid, so they come from storage rather than from the cloud exchange.
        SmartHomeServer.release();
        SmartHomeServer.init(app);
        work();
        assertEquals(token.getString("token"), SmartHomeServer.get().getMiotToken());
        assertEquals(token.getString("sessionId"), SmartHomeServer.get().getMiotSessionId());
        assertEquals("miot-uid-1", SmartHomeServer.get().getMiotUid(MAC));
    }
}
