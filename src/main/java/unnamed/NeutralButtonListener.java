/*
 * Reuses CancelButtonListener's behaviour unchanged for the neutral button, adding no state and no
 * override.
 */
package unnamed;

import android.app.Activity;

import com.normezo.passport.entity.NextActions;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;

import java.util.List;

/** The single (neutral) button answers with the first label, as the cancel button does. */
public class NeutralButtonListener extends CancelButtonListener {
    /**
     * Any change to CancelButtonListener.onClick also changes what the neutral button sends.
     */
    public NeutralButtonListener(Activity activity, AlertDialogFragment dialog, List<NextActions> nextActions, String[] labels) {
        super(activity, dialog, nextActions, labels);
    }
}
