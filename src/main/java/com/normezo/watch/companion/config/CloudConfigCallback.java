/*
 * Supplies the app's hooks for both cloud clients: context, region and test-host flags, header
 * logging, and the UI response to login errors, mutex logins and 401 answers. onLoginError maps
 * passport error codes to dialogs built by showErrorDialog, where the number of labels picks the
 * layout. handleDialogAction, reached through onDialogButtonClicked, compares the pressed label
 * with string resources to open login, help, the account console, or the first next action's page.
 * onMutexLogin shows a logout/re-login dialog guarded by the static sIsLoginInvalidDialogShown
 * flag, and onUnauthed logs the account out.
 */
package com.normezo.watch.companion.config;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.normezo.midong.webview.ui.JsBridgeActivity;
import com.normezo.passport.ErrorCode;
import com.normezo.passport.entity.Entity;
import com.normezo.passport.entity.NextActions;
import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.companion.account.Account;
import com.normezo.watch.companion.account.AccountLogoutHelper;
import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.companion.cloud.CloudClient;
import com.normezo.watch.companion.initial.InitialState;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;
import com.normezo.watch.hmwatchmanager.view.DialogMultiBtnFragment;
import com.normezo.watch.util.Analytics;
import com.normezo.watch.util.ArraysUtil;
import com.normezo.watch.util.Log;
import com.normezo.watch.util.TimeUtil;

import java.util.Arrays;
import java.util.List;

import unnamed.CancelButtonListener;
import unnamed.ConfirmButtonListener;
import unnamed.LogoutClickListener;
import unnamed.MultiButtonListener;
import unnamed.NeutralButtonListener;
import unnamed.NoOpDialogCallback;
import unnamed.ReLoginClickListener;

public class CloudConfigCallback implements CloudClient.ConfigCallback, Cloud.ConfigCallBack {
    /**
     * Set once the login-invalid dialog is committed; nothing in this class resets it, so later
     * calls return early while it stays true.
     */
    public static boolean sIsLoginInvalidDialogShown = false;

    public static void showChoiceDialog(@NonNull Activity activity, String title, String message,
            String... strings) {
        showErrorDialog(activity, null, title, message, strings);
    }

    /**
     * strings are the button labels in display order; null or empty shows nothing. One label gives
     * a neutral button; two give cancel (first) and confirm (second); three or more go into a
     * multi-button content fragment with no dialog buttons. The 0121 case passes three labels and
     * so gets the multi-button layout.
     */
    public static void showErrorDialog(@NonNull Activity activity, List<NextActions> nextActions,
            String title, String message, String... strings) {
        if (strings == null || strings.length == 0) {
            return;
        }
        AlertDialogFragment dialog = AlertDialogFragment.newInstance();
        if (strings.length == 1) {
            dialog.setStyle(AlertDialogFragment.STYLE_SINGLE_BUTTON_WITH_TITLE);
            dialog.setMessage(message);
            dialog.setNeutral(strings[0], new NeutralButtonListener(activity, dialog,
                    nextActions, strings));
        } else if (strings.length == 2) {
            dialog.setStyle(AlertDialogFragment.STYLE_NORMAL_WITH_TITLE);
            dialog.setMessage(message);
            dialog.setCancel(strings[0], new CancelButtonListener(activity, dialog, nextActions,
                    strings));
            dialog.setConfirm(strings[1], new ConfirmButtonListener(activity, dialog,
                    nextActions, strings));
        } else {
            dialog.setStyle(AlertDialogFragment.STYLE_CONTENT_WITHOUT_BUTTON);
            DialogMultiBtnFragment btnFragment = new DialogMultiBtnFragment();
            btnFragment.addButton(Arrays.asList(strings), new MultiButtonListener(activity, dialog,
                    nextActions, strings));
            btnFragment.setMessage(message);
            dialog.setContent(btnFragment);
            dialog.setCallback(new NoOpDialogCallback());
        }
        dialog.setTitle(title);
        // Not cancelable, so the dialog closes only through a button.
        dialog.setCancelable(false);
        // show throws if the activity's state is already saved; the exception is printed and no
        // dialog appears.
        try {
            dialog.show(activity.getFragmentManager(), "LoginErrorTip");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openHelpPage(Context context) {
        JsBridgeActivity.load(context, Cloud.urlEnCommonHelp(),
                context.getString(R.string.help_item_common_problem), true);
        Analytics.event(context, "open_web_page", "Help");
    }

    public static void onDialogButtonClicked(Context context, AlertDialogFragment dialog,
            List<NextActions> nextActions, String pressedKey) {
        handleDialogAction(context, dialog, nextActions, pressedKey);
    }

    public static void openWebPage(Context context, String href) {
        // A null or empty href is ignored.
        if (!TextUtils.isEmpty(href)) {
            JsBridgeActivity.load(context, href, true);
        }
    }

    public static void showLoginInvalidDialog(FragmentActivity activity, long mutexTime) {
        if (sIsLoginInvalidDialogShown) {
            Log.w("Cloud", "LoginInvalidDialog already shown, Abort!!");
            return;
        }
        String mutexTip = null;
        // A mutexTime of 0 means no time is known and the generic login_invalid text is used;
        // otherwise the time is formatted with date_time_format into login_mutex_tip.
        if (mutexTime != 0) {
            mutexTip = String.format(activity.getString(R.string.login_mutex_tip),
                    TimeUtil.formatDateTime(mutexTime,
                            activity.getString(R.string.date_time_format)));
        }
        String message = mutexTip;
        if (message == null) {
            message = activity.getString(R.string.login_invalid);
        }
        Log.d("Cloud", "Show Login Invalid Dialog!!");
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(AlertDialogFragment.STYLE_NORMAL);
        dialog.setCancelable(false);
        dialog.setMessage(message);
        dialog.setCancel(activity.getString(R.string.logout),
                new LogoutClickListener(dialog, activity));
        dialog.setConfirm(activity.getString(R.string.re_login),
                new ReLoginClickListener(activity, dialog));
        try {
            FragmentManager fragmentManager = activity.getFragmentManager();
            // Returning here leaves the flag false, so a later call can try again.
            if (fragmentManager == null) {
                return;
            }
            // commitAllowingStateLoss adds the dialog even after state is saved, but it may be
            // lost if the activity is restored.
            fragmentManager.beginTransaction().add(dialog, "LoginInvalid")
                    .commitAllowingStateLoss();
            // Set only after a successful commit; if commit throws IllegalStateException, the flag
            // stays false.
            sIsLoginInvalidDialogShown = true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public static void handleDialogAction(Context context, AlertDialogFragment dialog,
            List<NextActions> nextActions, String pressedKey) {
        // Dismissal happens for every key, including one that matches no branch, such as the
        // cancel label.
        dialog.dismissAllowingStateLoss();
        // Keys are compared with localized strings, so a listener must pass exactly the label that
        // was shown.
        if (context.getString(R.string.re_register).equals(pressedKey)
                || context.getString(R.string.re_login).equals(pressedKey)) {
            InitialState.toLoginEntrance(context);
        } else if (context.getString(R.string.login_to_help).equals(pressedKey)) {
            openHelpPage(context);
        } else if (context.getString(R.string.login_defreeze_account).equals(pressedKey)) {
            toNextActions(context, nextActions);
        } else if (context.getString(R.string.login_export_data_or_del_account).equals(pressedKey)) {
            openWebPage(context, Cloud.urlAccountConsole());
        }
    }

    public static void toNextActions(Context context, List<NextActions> nextActions) {
        StringBuilder sb = new StringBuilder();
        sb.append("Do NextActions : ");
        sb.append(nextActions);
        sb.append(", ");
        sb.append(context);
        Log.d("Cloud", sb.toString());
        // A page opens only when the context is a live Activity and the list is non-empty;
        // otherwise the call just logs. Only the first action's href is used.
        if (context instanceof Activity) {
            if (!((Activity)context).isDestroyed()) {
                if (!ArraysUtil.isEmpty(nextActions)) {
                    NextActions nextAction = nextActions.get(0);
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("Do NextAction : ");
                    sb2.append(nextAction);
                    sb2.append(", ");
                    sb2.append(nextAction.getRel());
                    sb2.append(", ");
                    sb2.append(nextAction.getHref());
                    Log.d("Cloud", sb2.toString());
                    openWebPage(context, nextAction.getHref());
                }
            }
        }
    }

    @Override
    public Context getContext() {
        return CompanionApplication.getContext();
    }

    @Override
    public boolean isAccountOversea() {
        return Account.isOversea(getContext());
    }

    @Override
    public boolean isLogHeadersEnabled() {
        return Config.isDebug();
    }

    @Override
    public boolean isTestHosts() {
        return Config.isTestHosts();
    }

    @Override
    public boolean onLoginError(Activity activity, ErrorCode error) {
        // The ErrorCode must be an Entity; any other implementation throws ClassCastException
        // here.
        String errorCode = ((Entity) error).getErrorCode();
        // Returns true after showing a dialog for a known code, and false for any other code, with
        // nothing shown.
        if ("0117".equals(errorCode)) {
            Log.d("Cloud", "User not registered!!");
            showChoiceDialog(activity, activity.getString(R.string.login_can_not),
                    activity.getString(R.string.login_account_not_exits),
                    activity.getString(R.string.re_register));
            return true;
        } else if ("0118".equals(errorCode) || "400:1".equals(errorCode)) {
            Log.d("Cloud", "User already registered!!");
            showChoiceDialog(activity, activity.getString(R.string.login_account_reminder),
                    activity.getString(R.string.login_account_exits),
                    activity.getString(R.string.re_login));
            return true;
        } else if ("0121".equals(errorCode)) {
            Log.d("Cloud", "未成年人,迁移冻结,账号迁移中");
            // The error's next actions are passed along so the defreeze button can open the first
            // action's href.
            showErrorDialog(activity, ((Entity) error).getNextActions(),
                    activity.getString(R.string.login_can_not), activity.getString(R.string.login_account_frozen_nonage, new Object[] {((Entity) error).getUserId()}),
                    activity.getString(R.string.login_defreeze_account),
                    activity.getString(R.string.login_export_data_or_del_account),
                    activity.getString(R.string.btn_cancel));
            return true;
        } else if ("0122".equals(errorCode) || "0123".equals(errorCode)) {
            Log.d("Cloud", "限制权,纠正权");
            showChoiceDialog(activity, activity.getString(R.string.login_can_not),
                    activity.getString(R.string.login_account_frozen_disabled, new Object[] {((Entity) error).getUserId()}),
                    activity.getString(R.string.btn_cancel),
                    activity.getString(R.string.login_to_help));
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onMutexLogin(FragmentActivity act, long time) {
        // Locking on this instance keeps concurrent calls through it from interleaving the flag
        // check and set, so only the first call shows a dialog.
        synchronized (this) {
            showLoginInvalidDialog(act, time);
        }
    }

    @Override
    public void onNextActions(Context context, List<NextActions> nextActions) {
        toNextActions(context, nextActions);
    }

    @Override
    public void onUnauthed(FragmentActivity fragmentActivity) {
        synchronized (this) {
            // Uses the same lock as onMutexLogin, so logout and the mutex dialog never run at the
            // same time through this instance.
            AccountLogoutHelper.getHelper().logout(fragmentActivity, true);
        }
    }
}
