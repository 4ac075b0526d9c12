/*
 * Turns SMS provider changes into SMS updates. registerObserver watches the whole SMS tree, and
 * each change reads the newest inbox row and emits it once. Callbacks run on the main looper, and
 * lastId stops repeated notifications for the same message from emitting it again.
 */
package com.normezo.assistant.sms;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.normezo.assistant.model.bean.Update;
import com.normezo.assistant.model.bean.UpdateType;
import com.normezo.assistant.updates.UpdatesObservable;
import com.normezo.watch.util.Log;

/** Watches the SMS inbox; each new message becomes an update. */
public class SmsObserver extends ContentObserver {
    private static final Uri INBOX = Uri.parse("content://sms/inbox");
    private final Context context;
    /**
     * -1 matches no row, so the first change after registration emits whatever inbox message is
     * newest.
     */
    private long lastId = -1;

    private SmsObserver(Context context) {
        super(new Handler(Looper.getMainLooper()));
        this.context = context;
    }

    public static void registerObserver(Context context) {
        try {
            // true also reports changes under child URIs such as the inbox; without SMS access,
            // the SecurityException is logged and nothing is registered.
            context.getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, new SmsObserver(context.getApplicationContext()));
        } catch (SecurityException e) {
            Log.w("SmsObserver", "No SMS access", e);
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        try (Cursor c = context.getContentResolver().query(INBOX, new String[]{"_id", "address", "body", "date"}, null, null, "date DESC")) {
            // With "date DESC" the first row is the newest message; a null cursor or an empty
            // inbox emits nothing.
            if (c != null && c.moveToFirst() && c.getLong(0) != lastId) {
                lastId = c.getLong(0);
                // Columns follow the projection order: the address becomes the title, the body
                // becomes the content, and the message date becomes both the time and the id.
                UpdatesObservable.emit(new Update(UpdateType.SMS.id, c.getString(1), c.getString(2), c.getLong(3)));
            }
        } catch (RuntimeException e) {
            Log.w("SmsObserver", "Read SMS failed", e);
        }
    }
}
