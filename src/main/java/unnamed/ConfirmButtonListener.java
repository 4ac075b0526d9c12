/*
 * Click handler for a cloud-config dialog's confirm button. It passes the second label, with the
 * activity, dialog and next actions, to CloudConfigCallback.onDialogButtonClicked.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.normezo.passport.entity.NextActions;
import com.normezo.watch.companion.config.CloudConfigCallback;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;

import java.util.List;

public class ConfirmButtonListener implements View.OnClickListener {
    public final Activity activity;
    public final AlertDialogFragment dialog;
    public final List<NextActions> nextActions;
    /**
     * Needs at least two entries: index 1 is the confirm button's label, and index 0 belongs to
     * the cancel button.
     */
    public final String[] labels;

    public ConfirmButtonListener(Activity activity, AlertDialogFragment dialog, List<NextActions> nextActions, String[] labels) {
        this.activity = activity;
        this.dialog = dialog;
        this.nextActions = nextActions;
        this.labels = labels;
    }

    @Override
    public void onClick(View v) {
        CloudConfigCallback.onDialogButtonClicked(activity, dialog, nextActions, labels[1]);
    }
}
