/*
 * Drives CallingWearHelper through phone call states set on the shadow TelephonyManager. For a
 * ringing call the helper sends the incoming call with the caller's contact name, then heartbeats
 * on its calling thread, and reports answering and hanging up. Watch actions delivered on the
 * calling module silence the ringer or hang up, which restores it. A contacts provider registered
 * in setUp answers every lookup with the same two rows.
 */
package com.normezo.watch.companion.wearcalling;

import static com.normezo.watch.transport.TransportTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.ingenic.iwds.Watch;
import com.normezo.watch.hmwatchmanager.BuildConfig;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.TransportTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.WearDataListener;

@RunWith(RobolectricTestRunner.class)
public class CallingWearHelperTest {
    private Application app;
    private TelephonyManager telephony;
    private CallingWearHelper helper;

    /**
     * Registered under the "com.android.contacts" authority, it returns Bob and Alice for any
     * query, whatever its selection.
     */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes the caller's projection, and each row gives a name and then a
            // number, so the query must ask for exactly two columns or addRow throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Bob", "+86 138 0000 0001"});
            cursor.addRow(new Object[]{"Alice", "+86 138 0000 0002"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        Watch.reset();
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        TransportTestSupport.startService(app);
        Watch.connect(app, "C0:FF:EE:00:00:07", "{\"v\":1}");
        Watch.setChannel(true);
        // The shadow of this manager sets the call states the helper reacts to.
        telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Built after the watch links and the provider is registered, so its call listening and
        // contact lookups see both.
        helper = new CallingWearHelper(app);
        idle();
    }

    private List<TransportDataItem> sent(String action) {
        List<TransportDataItem> items = new ArrayList<>();
        for (Watch.Sent s : Watch.sent()) {
            // Every sent object is cast to TransportDataItem, since this helper sends nothing
            // else.
            TransportDataItem item = (TransportDataItem) s.object;
            if (item.getAction().equals(action)) {
                items.add(item);
            }
        }
        return items;
    }

    private void runCallingThread(Duration duration) {
        // The heartbeat timer runs on the helper's static callingThread, so its looper is advanced
        // by the given time before the main looper is idled.
        shadowOf(CallingWearHelper.callingThread.getLooper()).idleFor(duration);
        idle();
    }

    @Test
    public void ringingCallGoesToWatchWithHeartbeatsThenAnsweredAndHungUp() {
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000002");
        idle();
        List<TransportDataItem> calls = sent("transport_module_calling_to_wear.ACTION_INCOMMING_CALL");
        assertEquals(1, calls.size());
        DataBundle call = calls.get(0).getData();
        // 13800000002 resolves to Alice although her stored number is written with a country code
        // and spaces.
        assertEquals("Alice", call.getString("KEY_CALL_ELEMENT"));
        assertEquals("13800000002", call.getString("KEY_CALL_TELNUMBER"));
        // The watch is told a 5000 ms heartbeat interval.
        assertEquals(5000, call.getInt("KEY_HB_INTERNAL"));
        assertEquals(BuildConfig.VERSION_CODE, call.getInt("KEY_APP_VERSION_CODE"));

        // Eleven seconds on the calling thread yield two heartbeats, at 5 and 10 seconds.
        runCallingThread(Duration.ofSeconds(11));
        assertEquals(2, sent("com.normezo.watch.phonespecial.ACTION_HEART_BEAT").size());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "13800000002");
        idle();
        assertEquals("Alice", sent("transport_module_calling_to_wear.ACTION_USER_ANSWERED").get(0).getData().getString("KEY_CALL_ELEMENT"));
        runCallingThread(Duration.ofSeconds(10));
        // Ten more seconds after answering still show two heartbeats, so heartbeats stop once the
        // call is answered.
        assertEquals(2, sent("com.normezo.watch.phonespecial.ACTION_HEART_BEAT").size());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        idle();
        assertEquals("Alice", sent("transport_module_calling_to_wear.ACTION_USER_HANG_OFF").get(0).getData().getString("KEY_CALL_ELEMENT"));
    }

    @Test
    public void watchSilencesThenHangsUpAndRingerComesBack() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        idle();
        // 10086 matches no contact, so the number itself is sent as the call element.
        assertEquals("10086", sent("transport_module_calling_to_wear.ACTION_INCOMMING_CALL").get(0).getData().getString("KEY_CALL_ELEMENT"));

        // Silencing sets the ringer to silent and records that it did so, which lets hanging up
        // restore the normal mode.
        deliver(WearDataListener.ACTION_SILENCE_RINGER);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertTrue(helper.ringerSilenced);

        deliver(WearDataListener.ACTION_HANG_UP);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void clearedHelperNoLongerFollowsCalls() {
        // After clear-up the helper no longer reacts to call states, so nothing is sent for the
        // ringing call.
        helper.doClearUp();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        idle();
        assertTrue(sent("transport_module_calling_to_wear.ACTION_INCOMMING_CALL").isEmpty());
    }

    @Test
    public void helperMadeAgainAfterClearUpSendsHeartbeats() {
        helper.doClearUp();
        helper = new CallingWearHelper(app);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        idle();
        // A new helper after clear-up gets working heartbeats: 6 seconds yield one, at 5 seconds.
        runCallingThread(Duration.ofSeconds(6));
        assertEquals(1, sent("com.normezo.watch.phonespecial.ACTION_HEART_BEAT").size());
    }

    private void deliver(String action) {
        TransportDataItem item = new TransportDataItem("transport_module_calling_to_wear");
        item.addAction(action);
        item.setData(new DataBundle());
        Watch.deliver(item);
        idle();
        // Advancing by zero runs only the tasks already due on the calling thread, where the
        // watch's actions are handled.
        runCallingThread(Duration.ZERO);
    }
}
