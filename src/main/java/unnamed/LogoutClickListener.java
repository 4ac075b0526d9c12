/*
 * Click handler that closes a dialog, clears CloudConfigCallback's login-invalid dialog flag, and
 * logs the account out through AccountLogoutHelper.
 */
package unnamed;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.normezo.watch.companion.account.AccountLogoutHelper;
import com.normezo.watch.companion.config.CloudConfigCallback;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;

public class LogoutClickListener implements View.OnClickListener {
    public final AlertDialogFragment dialog;
    public final FragmentActivity activity;

    public LogoutClickListener(AlertDialogFragment dialog, FragmentActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        dialog.dismissAllowingStateLoss();
        // The flag is reset together with the dismissal, both before logout starts, so it matches
        // the dialog being gone.
        CloudConfigCallback.sIsLoginInvalidDialogShown = false;
        AccountLogoutHelper.getHelper().logout(activity, true);
    }
}
