/*
 * Handles a multi-button dialog's clicks by passing the clicked button's label, with the stored
 * activity, dialog and next actions, to CloudConfigCallback.onDialogButtonClicked.
 */
package unnamed;

import android.app.Activity;

import com.normezo.passport.entity.NextActions;
import com.normezo.watch.companion.config.CloudConfigCallback;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;
import com.normezo.watch.hmwatchmanager.view.DialogMultiBtnFragment;

import java.util.List;

public class MultiButtonListener implements DialogMultiBtnFragment.OnButtonClick {
    public final Activity activity;
    public final AlertDialogFragment dialog;
    public final List<NextActions> nextActions;
    public final String[] labels;

    public MultiButtonListener(Activity activity, AlertDialogFragment dialog, List<NextActions> nextActions, String[] labels) {
        this.activity = activity;
        this.dialog = dialog;
        this.nextActions = nextActions;
        this.labels = labels;
    }

    @Override
    public void onButtonClick(int index) {
        // The button index is used directly on labels, so labels needs one entry per button in the
        // same order; for example, the third button, index 2, sends labels[2].
        CloudConfigCallback.onDialogButtonClicked(activity, dialog, nextActions, labels[index]);
    }
}
