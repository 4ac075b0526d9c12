/*
 * Sends a heartbeat through CallingWearHelper on each MSG_HEART_BEAT and schedules the next one
 * while the helper reports ringing. CallStateListener starts the chain on ringing and removes it
 * on idle.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.normezo.watch.companion.wearcalling.CallingWearHelper;

/**
 * CallingWearHelper's "calling-to-wear" thread: sends the watch a heartbeat every 5 s while the
 * phone rings.
 */
public class CallingHandler extends Handler {
    public static final int MSG_HEART_BEAT = 1;
    public static final long HEART_BEAT_INTERVAL = 5000;

    private final CallingWearHelper helper;

    public CallingHandler(CallingWearHelper helper, Looper looper) {
        super(looper);
        this.helper = helper;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_HEART_BEAT) {
            CallingWearHelper.accessSendHeartBeat(helper);
            // The chain stops by itself as soon as isRinging returns false.
            if (helper.isRinging()) {
                sendEmptyMessageDelayed(MSG_HEART_BEAT, HEART_BEAT_INTERVAL);
            }
        }
    }
}
