/*
 * Listens for one fixed broadcast action and turns the title and content extras of each broadcast
 * into a PIN update emitted on UpdatesObservable. Nothing is received until register has been
 * called, since the receiver is added at runtime.
 */
package com.normezo.assistant.pin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.normezo.assistant.model.bean.Update;
import com.normezo.assistant.model.bean.UpdateType;
import com.normezo.assistant.updates.UpdatesObservable;

/** Receives the notifications the user pins to the watch ("title", "content") and turns each into an update. */
public class PinNotificationReceiver extends BroadcastReceiver {
    public static final String ACTION_PIN = "com.normezo.assistant.action.PIN";

    public static void register(Context context) {
        // Each call registers a new receiver, so calling register twice emits every pin twice.
        context.getApplicationContext().registerReceiver(new PinNotificationReceiver(), new IntentFilter(ACTION_PIN));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra comes through as a null title or content; the current time becomes both
        // the update's time and its id.
        UpdatesObservable.emit(new Update(UpdateType.PIN.id, intent.getStringExtra("title"),
                intent.getStringExtra("content"), System.currentTimeMillis()));
    }
}
