/*
 * Tests how CloudConfigCallback turns account errors into dialogs and navigation. loginError
 * builds an ErrorCode with a user id and one "defreeze" next action, hands it to onLoginError,
 * flushes pending work and returns the dialog tagged LoginErrorTip. The tests then press its
 * buttons and read the next started activity. The static shown-flag for the login-invalid dialog
 * is cleared before each test because it outlives any callback instance.
 */
package com.normezo.watch.companion.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.normezo.midong.webview.ui.JsBridgeActivity;
import com.normezo.passport.AccountManager;
import com.normezo.passport.ErrorCode;
import com.normezo.passport.IAccount;
import com.normezo.passport.entity.LoginInfo;
import com.normezo.passport.entity.NextActions;
import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.companion.login.LoginEntranceActivity;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;
import com.normezo.watch.hmwatchmanager.view.DialogMultiBtnFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CloudConfigCallbackTest {
    private FragmentActivity activity;
    private final CloudConfigCallback callback = new CloudConfigCallback();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CloudConfigCallback.sIsLoginInvalidDialogShown = false;
    }

    /**
     * Pending fragment transactions are committed first so the dialogs the callback shows can be
     * found by tag. Then the main looper runs anything that was posted.
     */
    private void idle() {
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialogFragment loginError(String code) {
        ErrorCode error = ErrorCode.builder(code);
        error.userId = "1000001";
        NextActions next = new NextActions();
        next.rel = "defreeze";
        next.href = "http://127.0.0.1/defreeze";
        error.nextActions = Collections.singletonList(next);
        // onLoginError returns true for every code these tests expect a dialog for. The unknown
        // code at the end of restrictedAccountCancelsOrOpensHelp returns false instead.
        assertTrue(callback.onLoginError(activity, error));
        idle();
        return (AlertDialogFragment) activity.getFragmentManager().findFragmentByTag("LoginErrorTip");
    }

    /**
     * Each call removes the next recorded started activity. Every check therefore sees only what
     * was started since the previous check, or null if nothing was.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void notRegisteredAndAlreadyRegisteredLeadToTheLoginEntrance() {
        AlertDialogFragment dialog = loginError("0117");
        assertEquals(activity.getString(R.string.login_account_not_exits), dialog.getMessageTextView().getText().toString());
        // On the not-registered dialog, the neutral button opens the login entrance and removes
        // the tagged dialog.
        dialog.neutralButton.performClick();
        idle();
        assertEquals(LoginEntranceActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(activity.getFragmentManager().findFragmentByTag("LoginErrorTip"));

        // The code "400:1" shows a dialog whose neutral button reads re_login and leads to the
        // same login entrance.
        dialog = loginError("400:1");
        assertEquals(activity.getString(R.string.re_login), dialog.neutralButton.getText().toString());
        dialog.neutralButton.performClick();
        assertEquals(LoginEntranceActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void frozenMinorOffersNextActionsConsoleAndCancel() {
        AlertDialogFragment dialog = loginError("0121");
        DialogMultiBtnFragment buttons = (DialogMultiBtnFragment) dialog.contentFragment;
        ListView list = buttons.listView;
        // Three rows: the defreeze next action at index 0, the account console at 1 and cancel at
        // 2, as the clicks below show.
        assertEquals(3, list.getAdapter().getCount());
        // The message includes the user id "1000001" that loginError set on the error.
        assertTrue(buttons.messageView.getText().toString().contains("1000001"));
        DialogMultiBtnFragment.getButtonClickListener(buttons).onButtonClick(0);
        idle();
        assertEquals("http://127.0.0.1/defreeze", nextStarted().getStringExtra(JsBridgeActivity.EXTRA_URL));

        // A fresh dialog is raised for each choice, so every click starts from the same state.
        dialog = loginError("0121");
        DialogMultiBtnFragment.getButtonClickListener((DialogMultiBtnFragment) dialog.contentFragment).onButtonClick(1);
        assertEquals(Cloud.urlAccountConsole(), nextStarted().getStringExtra(JsBridgeActivity.EXTRA_URL));

        dialog = loginError("0121");
        DialogMultiBtnFragment.getButtonClickListener((DialogMultiBtnFragment) dialog.contentFragment).onButtonClick(2);
        idle();
        assertNull(nextStarted());
        assertNull(activity.getFragmentManager().findFragmentByTag("LoginErrorTip"));
    }

    @Test
    public void restrictedAccountCancelsOrOpensHelp() {
        AlertDialogFragment dialog = loginError("0122");
        // Cancel starts nothing and removes the dialog.
        dialog.cancelButton.performClick();
        idle();
        assertNull(nextStarted());
        assertNull(activity.getFragmentManager().findFragmentByTag("LoginErrorTip"));

        // For "0123", the confirm button opens the common help page in JsBridgeActivity.
        loginError("0123").getConfirmBtn().performClick();
        assertEquals(Cloud.urlEnCommonHelp(), nextStarted().getStringExtra(JsBridgeActivity.EXTRA_URL));

        // An unrecognized code is left unhandled: onLoginError returns false.
        assertFalse(callback.onLoginError(activity, ErrorCode.builder("0999")));
    }

    @Test
    public void mutexLoginShowsOneInvalidDialogAndUnauthorizedLogsOut() {
        // Two mutex-login calls, one with time 0 and one with a nonzero time, must still leave
        // exactly one AlertDialogFragment. The count below checks that no second dialog was added.
        callback.onMutexLogin(activity, 0);
        callback.onMutexLogin(activity, 1700000000000L);
        idle();
        AlertDialogFragment dialog = (AlertDialogFragment) activity.getFragmentManager().findFragmentByTag("LoginInvalid");
        assertEquals(activity.getString(R.string.login_invalid), dialog.getMessageTextView().getText().toString());
        assertEquals(1, activity.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AlertDialogFragment).count());

        // A fresh AccountManager signed in by registration lets the test see onUnauthed log the
        // account out and open the login entrance.
        AccountManager.mDefaultInstance = null;
        AccountManager manager = AccountManager.getDefault(activity);
        manager.registrations("henry", "pw", "Henry", null, "CN", new IAccount.Callback<LoginInfo, ErrorCode>() {
            public void onSuccess(LoginInfo result) {
            }

            public void onError(ErrorCode error) {
            }
        });
        assertTrue(manager.isLogin());
        callback.onUnauthed(activity);
        idle();
        assertFalse(manager.isLogin());
        assertEquals(LoginEntranceActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
