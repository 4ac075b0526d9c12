/*
 * Runs AskAndAnswer's find-phone steps on the looper the handler is built with, choosing the step
 * by the message's what code.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.normezo.watch.companion.findphone.AskAndAnswer;

/**
 * AskAndAnswer's main-looper handler: answer the watch, ring, vibrate, show the find-phone UI.
 */
public class FindPhoneHandler extends Handler {

    public FindPhoneHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        // Each code maps to one static AskAndAnswer call. Codes not listed are ignored, and the
        // message's other fields are never read.
        switch (msg.what) {
            case AskAndAnswer.MSG_PHONE_RESPONSE:
                AskAndAnswer.replyToLocate();
                break;
            case AskAndAnswer.MSG_PHONE_HANDLE_NOTIFY_AUDIO:
                AskAndAnswer.startRinging();
                break;
            case AskAndAnswer.MSG_PHONE_HANDLE_NOTIFY_VIBRATE:
                AskAndAnswer.startVibration();
                break;
            case 3:
                AskAndAnswer.showFindPhone();
                break;
            default:
                break;
        }
    }
}
