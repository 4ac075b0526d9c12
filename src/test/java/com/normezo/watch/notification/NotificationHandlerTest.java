/*
 * Checks how NotificationHandler turns a notification key into requests for the watch, and how the
 * receiving side fires the notification's own PendingIntents. The watch-bound tests start the
 * transport service, connect a Watch, get a Transporter for the notification action and idle
 * before any handler call, then read the item Watch recorded as sent last. The local tests instead
 * give handleLocal or onNotificationActionReceived real Notification objects and inspect the
 * broadcasts Robolectric recorded. Watch is reset and a new key is built before every test, so
 * each test starts from the same state.
 */
package com.normezo.watch.notification;

import static com.normezo.watch.transport.TransportTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Intent;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;

import com.ingenic.iwds.Watch;
import com.normezo.watch.notification.data.NotificationData;
import com.normezo.watch.notification.data.NotificationKeyData;
import com.normezo.watch.notification.data.RemoteInputData;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.TransportTestSupport;
import com.normezo.watch.transport.Transporter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationHandlerTest {
    private Application app;
    /**
     * Shared key; its targetPkg differs from its pkg so the block request can be checked for
     * carrying both.
     */
    private NotificationKeyData key;

    @Before
    public void setUp() {
        // Reset before each test so the sent items checked below come from this test.
        Watch.reset();
        app = RuntimeEnvironment.getApplication();
        key = new NotificationKeyData();
        key.key = "0|com.chat|7|null|10001";
        key.pkg = "com.chat";
        key.targetPkg = "com.chat.lite";
        key.id = 7;
    }

    /**
     * NotificationListenerService is abstract, so an empty concrete subclass is needed for
     * Robolectric to build the service.
     */
    public static class Listener extends NotificationListenerService {
    }

    private TransportDataItem lastSent() {
        // The object of the last sent message is cast to TransportDataItem so the tests can read
        // its action and DataBundle.
        return (TransportDataItem) Watch.lastSent().object;
    }

    @Test
    public void requestsReachTheWatchWithTheKeysItReads() {
        TransportTestSupport.startService(app);
        Watch.connect(app, "C0:FF:EE:00:00:01", "{\"v\":1}");
        // The channel is opened here; the pending-block test does not call setChannel and sees a
        // failing result instead.
        Watch.setChannel(true);
        Transporter transporter = Transporter.get(app, "com.normezo.action.notification");
        transporter.connectTransportService();
        idle();

        // With no extra argument handle sends the open request, while PENDING_INTENT_DELETE and
        // BLOCK_APP select the del and block actions, as the asserted action names show.
        NotificationHandler.prepareHandler(key, null, false).handle(app, transporter);
        idle();
        assertEquals("open", lastSent().getAction());
        NotificationHandler.prepareHandler(key, null, false).handle(app, transporter, NotificationHandler.PENDING_INTENT_DELETE);
        idle();
        assertEquals("del", lastSent().getAction());
        NotificationHandler.prepareHandler(key, null, false).handle(app, transporter, NotificationHandler.BLOCK_APP);
        idle();
        DataBundle block = lastSent().getData();
        assertEquals("block", lastSent().getAction());
        NotificationKeyData sentKey = block.getParcelable("notiKey");
        assertEquals("com.chat", sentKey.pkg);
        assertEquals("com.chat.lite", sentKey.targetPkg);
        // A block that reached the watch leaves no pending block list in system settings.
        assertNull(Settings.System.getString(app.getContentResolver(), "com.normezo.watch.notification.PendingBlockList"));

        // Index 2 and the wearable flag travel in the bundle, and notiActionReply is false for a
        // plain action handler.
        NotificationHandler.prepareActionHandler(key, null, 2, true, false).handle(app, transporter);
        idle();
        DataBundle act = lastSent().getData();
        assertEquals("act", lastSent().getAction());
        assertEquals(2, act.getInt("notiActionIndex"));
        assertTrue(act.getBoolean("notiActionWearable"));
        assertFalse(act.getBoolean("notiActionReply"));

        RemoteInputData input = new RemoteInputData();
        input.resultKey = "reply";
        // The remote-input handler takes the typed text in handle; the bundle carries the result
        // key, the text and the key data, and sets the reply flag.
        NotificationHandler.prepareRemoteInputHandler(key, null, 1, input, false, false).handle(app, transporter, "on my way");
        idle();
        DataBundle reply = lastSent().getData();
        assertTrue(reply.getBoolean("notiActionReply"));
        assertEquals("reply", reply.getString("notiActionRemoteInputKey"));
        assertEquals("on my way", reply.getString("notiActionRemoteInputResult"));
        assertEquals("com.chat", ((NotificationKeyData) reply.getParcelable("notiKey")).pkg);
    }

    @Test
    public void blockThatDoesNotGoThroughIsKeptPending() {
        TransportTestSupport.startService(app);
        Watch.connect(app, "C0:FF:EE:00:00:01", "{\"v\":1}");
        Transporter transporter = Transporter.get(app, "com.normezo.action.notification");
        transporter.connectTransportService();
        idle();

        // Without an open channel the send reports result code 1, and the package is saved in the
        // pending block list setting as its name followed by a comma.
        NotificationHandler.prepareHandler(key, null, false).handle(app, transporter, NotificationHandler.BLOCK_APP);
        idle();
        assertEquals(1, Watch.lastSent().resultCode);
        assertEquals("com.chat,", Settings.System.getString(app.getContentResolver(), "com.normezo.watch.notification.PendingBlockList"));
    }

    @Test
    public void replyThroughAnOrdinaryActionReachesTheApp() {
        NotificationListenerService nls = Robolectric.buildService(Listener.class).create().get();
        // FLAG_MUTABLE lets the reply text be filled into the broadcast when it is sent; the
        // content and delete intents in the last test carry nothing extra and are immutable.
        PendingIntent reply = PendingIntent.getBroadcast(app, 3, new Intent("com.chat.REPLY"), PendingIntent.FLAG_MUTABLE);
        Notification notification = new Notification.Builder(app, "chat").setSmallIcon(android.R.drawable.ic_dialog_info)
                .addAction(new Notification.Action.Builder(null, "Reply", reply).addRemoteInput(new RemoteInput.Builder("reply").build()).build())
                .build();
        // The key is replaced with the one the shadow assigns, so the handler can find this
        // notification among the listener's active ones.
        key.key = shadowOf(nls).addActiveNotification("com.chat", 7, notification);
        DataBundle data = new DataBundle();
        data.putParcelable("notiKey", key);
        data.putBoolean("notiActionReply", true);
        data.putString("notiActionRemoteInputKey", "reply");
        data.putString("notiActionRemoteInputResult", "on my way");
        // The phone side reads the same bundle keys the watch sends; the test expects it to fire
        // the action's PendingIntent with the text attached as RemoteInput results under "reply".
        NotificationHandler.Phone.onNotificationActionReceived(nls, data);
        idle();

        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.chat.REPLY", sent.getAction());
        assertEquals("on my way", RemoteInput.getResultsFromIntent(sent).getCharSequence("reply").toString());
    }

    @Test
    public void localHandlersFireTheNotificationsIntents() {
        Notification notification = new Notification();
        notification.contentIntent = PendingIntent.getBroadcast(app, 0, new Intent("com.chat.OPEN"), PendingIntent.FLAG_IMMUTABLE);
        notification.deleteIntent = PendingIntent.getBroadcast(app, 1, new Intent("com.chat.DELETE"), PendingIntent.FLAG_IMMUTABLE);
        NotificationData data = new NotificationData();
        data.originalNotification = notification;
        NotificationData.ActionData action = new NotificationData.ActionData();
        action.originalAction = new Notification.Action.Builder(null, "Reply",
                PendingIntent.getBroadcast(app, 2, new Intent("com.chat.REPLY"), PendingIntent.FLAG_MUTABLE))
                .addRemoteInput(new RemoteInput.Builder("reply").build()).build();
        RemoteInputData input = new RemoteInputData();
        input.resultKey = "reply";

        // handleLocal fires the notification's contentIntent by default and its deleteIntent for
        // PENDING_INTENT_DELETE; the remote-input variant fires the action's intent with the reply
        // text attached.
        NotificationHandler.prepareHandler(key, data, true).handleLocal(app);
        NotificationHandler.prepareHandler(key, data, true).handleLocal(app, NotificationHandler.PENDING_INTENT_DELETE);
        NotificationHandler.prepareRemoteInputHandler(key, action, 0, input, false, true).handleLocal(app, "on my way");
        idle();

        // Broadcasts are recorded in send order, so indexes 0 to 2 match the three handler calls
        // above.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.chat.OPEN", sent.get(0).getAction());
        assertEquals("com.chat.DELETE", sent.get(1).getAction());
        assertEquals("com.chat.REPLY", sent.get(2).getAction());
        assertEquals("on my way", RemoteInput.getResultsFromIntent(sent.get(2)).getCharSequence("reply").toString());
    }
}
