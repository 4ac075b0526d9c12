/*
 * Checks that the notification listener acts on the phone's notifications when the watch asks.
 * Through the listener, an open request fires the content intent, an act request fires the chosen
 * action's intent, and a del request removes the notification. The watch is connected with an open
 * channel, the listener is created and connected by hand, and one notification with a content
 * intent and one action is posted.
 */
package com.normezo.watch.companion.notification;

import static com.normezo.watch.transport.TransportTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import com.ingenic.iwds.Watch;
import com.normezo.watch.notification.data.NotificationKeyData;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.TransportTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationListenerTest {

    /**
     * Builds key data naming the posted notification by key, package and id 7, and delivers it on
     * the listener's module. The action index is put in only when one is given, as the act request
     * needs it.
     */
    private static void watchRequests(String action, String key, Integer actionIndex) {
        NotificationKeyData keyData = new NotificationKeyData();
        keyData.key = key;
        keyData.pkg = "com.chat.app";
        keyData.id = 7;
        DataBundle data = new DataBundle();
        data.putParcelable("notiKey", keyData);
        if (actionIndex != null) {
            data.putInt("notiActionIndex", actionIndex);
        }
        TransportDataItem item = new TransportDataItem(NotificationUtil.NLS.MODULE);
        item.addAction(action);
        item.setData(data);
        Watch.deliver(item);
        idle();
    }

    /**
     * Lists the actions of every broadcast recorded so far. Earlier broadcasts stay in the list,
     * so each check only proves the expected action was sent at some point.
     */
    private static List<String> broadcasts(Application app) {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void watchOpensActsOnAndDeletesPhonesNotification() {
        Watch.reset();
        Application app = RuntimeEnvironment.getApplication();
        TransportTestSupport.startService(app);
        Watch.connect(app, "C0:FF:EE:00:00:19", "{\"v\":1}");
        Watch.setChannel(true);
        NotificationUtil.NLS nls = Robolectric.buildService(NotificationUtil.NLS.class).create().get();
        // Nothing binds the listener inside the test, so onListenerConnected is called directly
        // before any notification is posted.
        nls.onListenerConnected();
        idle();

        // Distinct request codes 1 and 2 keep the content and action pending intents apart.
        PendingIntent content = PendingIntent.getBroadcast(app, 1, new Intent("chat.OPEN"), PendingIntent.FLAG_IMMUTABLE);
        PendingIntent reply = PendingIntent.getBroadcast(app, 2, new Intent("chat.MARK_READ"), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(app, "chat")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentIntent(content)
                .addAction(new Notification.Action.Builder(null, "Read", reply).build())
                .build();
        String key = shadowOf(nls).addActiveNotification("com.chat.app", 7, notification);

        watchRequests("open", key, null);
        assertTrue(broadcasts(app).contains("chat.OPEN"));
        // Index 0 selects the notification's first and only action, whose intent is
        // chat.MARK_READ.
        watchRequests("act", key, 0);
        assertTrue(broadcasts(app).contains("chat.MARK_READ"));
        watchRequests("del", key, null);
        assertEquals(0, nls.getActiveNotifications().length);
    }
}
