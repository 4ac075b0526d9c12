/*
 * Click handler that dismisses a dialog, clears CloudConfigCallback's login-invalid dialog flag,
 * and sends the activity to the login entrance through InitialState.
 */
package unnamed;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.normezo.watch.companion.config.CloudConfigCallback;
import com.normezo.watch.companion.initial.InitialState;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;

public class ReLoginClickListener implements View.OnClickListener {
    public final FragmentActivity activity;
    public final AlertDialogFragment dialog;

    public ReLoginClickListener(FragmentActivity activity, AlertDialogFragment dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismissAllowingStateLoss();
        // The first two steps match LogoutClickListener; only the last differs, opening the login
        // entrance instead of logging out.
        CloudConfigCallback.sIsLoginInvalidDialogShown = false;
        InitialState.toLoginEntrance(activity);
    }
}
