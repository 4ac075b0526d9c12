/*
 * Turns telephony state changes into calls on CallingWearHelper and into heartbeat messages on its
 * handler. Ringing stores the number, sends the call with the contact name, counts it as pending
 * and schedules a heartbeat. Offhook reports an answer only for a pending call. Idle stops the
 * heartbeats and either reports a hang-up for a pending call or restores the ringer mode.
 */
package unnamed;

import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.normezo.watch.companion.wearcalling.CallingWearHelper;

/**
 * Follows the phone's call state for CallingWearHelper: a ringing call goes to the watch with the
 * contact's name and starts the heartbeats; answering and hanging up are reported to it.
 */
public class CallStateListener extends PhoneStateListener {
    private final CallingWearHelper helper;

    public CallStateListener(CallingWearHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        Handler handler = CallingWearHelper.getHandler(helper);
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                CallingWearHelper.setTelNumber(helper, phoneNumber);
                helper.handleCallingToWear(CallingWearHelper.findContactName(CallingWearHelper.getContext(helper), phoneNumber));
                CallingWearHelper.accessIncrementPending(helper);
                // Earlier heartbeats are removed first, so repeated ringing events leave only one
                // heartbeat scheduled.
                handler.removeMessages(CallingHandler.MSG_HEART_BEAT);
                handler.sendEmptyMessageDelayed(CallingHandler.MSG_HEART_BEAT, CallingHandler.HEART_BEAT_INTERVAL);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (CallingWearHelper.accessHasPending(helper)) {
                    CallingWearHelper.accessSendUserAnswered(helper, CallingWearHelper.getContactName(helper));
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                handler.removeMessages(CallingHandler.MSG_HEART_BEAT);
                // Only a call counted as pending by the ringing branch is reported as hung up, and
                // it is counted down first.
                if (CallingWearHelper.accessHasPending(helper)) {
                    CallingWearHelper.accessDecrementPending(helper);
                    CallingWearHelper.accessSendUserHangOff(helper, CallingWearHelper.getContactName(helper));
                } else {
                    // With no pending call, the ringer mode is restored instead.
                    CallingWearHelper.accessRestoreRingerMode(helper);
                }
                break;
            default:
                break;
        }
    }
}
