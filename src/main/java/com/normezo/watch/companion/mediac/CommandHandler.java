/*
 * Lazily creates one instance per process holding the system AudioManager, fetched through the
 * application context so the first caller's activity is not retained.
 */
package com.normezo.watch.companion.mediac;

import android.content.Context;
import android.media.AudioManager;

/** The phone side of the watch's music remote: one per process, on the phone's audio service. */
public class CommandHandler {
    private static CommandHandler instance;
    private final AudioManager audioManager;

    private CommandHandler(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized CommandHandler getInstance(Context context) {
        // Synchronized so that two first callers cannot create two instances.
        if (instance == null) {
            instance = new CommandHandler(context);
        }
        return instance;
    }
}
