/*
 * AlertDialogFragment callback that does nothing when the dialog's view is created.
 */
package unnamed;

import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;

public class NoOpDialogCallback implements AlertDialogFragment.Callback {

    @Override
    public void onCreateView() {
    }
}
