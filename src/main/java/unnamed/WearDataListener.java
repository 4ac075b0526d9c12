/*
 * Compares the action of each item from the watch against three constants and posts the matching
 * CallingWearHelper call to that helper's handler. Any other action is ignored.
 */
package unnamed;

import com.normezo.watch.companion.wearcalling.CallingWearHelper;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;

/**
 * The watch's commands for the ringing call, run on CallingWearHelper's thread.
 */
public class WearDataListener implements Transporter.DataListener {
    public static final String ACTION_HANG_UP = "transport_module_calling_to_wear.ACTION_HANG_UP";
    public static final String ACTION_SILENCE_RINGER = "transport_module_calling_to_wear.ACTION_SILENCE_RINGER";
    public static final String ACTION_RESTORE_RINGER = "transport_module_calling_to_wear.ACTION_RESTORE_RINGER";

    private final CallingWearHelper helper;

    public WearDataListener(CallingWearHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onDataReceived(TransportDataItem item) {
        String action = item.getAction();
        // equals is called on the constant, so an item with a null action falls through without
        // error.
        if (ACTION_HANG_UP.equals(action)) {
            // Posting runs the call on the thread of the helper's handler instead of the thread
            // that delivered the item.
            CallingWearHelper.getHandler(helper).post(() -> CallingWearHelper.accessHangUpCall(helper));
        } else if (ACTION_SILENCE_RINGER.equals(action)) {
            CallingWearHelper.getHandler(helper).post(() -> CallingWearHelper.accessSilenceIncomingRinger(helper));
        } else if (ACTION_RESTORE_RINGER.equals(action)) {
            CallingWearHelper.getHandler(helper).post(() -> CallingWearHelper.accessRestoreRingerMode(helper));
        }
    }
}
