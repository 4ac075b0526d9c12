/*
 * Signs the user out and then wipes the account's local data. An offline logout drops the login
 * locally and cleans up at once, while an online logout asks the passport first and cleans up only
 * when that succeeds. onLoggedOut clears devices, feature configs and every Box, resets the cached
 * user info, and then opens the login entrance.
 */
package com.normezo.watch.companion.account;

import androidx.fragment.app.FragmentActivity;

import com.normezo.passport.AccountManager;
import com.normezo.passport.ErrorCode;
import com.normezo.passport.IAccount;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.device.config.FeatureConfigManager;
import com.normezo.watch.companion.initial.InitialState;
import com.normezo.watch.util.Box;
import com.normezo.watch.util.Log;

public class AccountLogoutHelper {

    private static final String TAG = "Account-Logout";

    public static AccountLogoutHelper sHelper;

    public static AccountLogoutHelper getHelper() {
        if (sHelper == null) {
            sHelper = new AccountLogoutHelper();
        }
        return sHelper;
    }

    /**
     * @param offline drop the local login only (the server no longer accepts the token)
     */
    public void logout(final FragmentActivity activity, boolean offline) {
        AccountManager manager = AccountManager.getDefault(activity);
        if (offline) {
            manager.offlineLogout(activity);
            onLoggedOut(activity);
            return;
        }
        manager.logout(activity, new IAccount.Callback<String, ErrorCode>() {
            @Override
            public void onSuccess(String result) {
                onLoggedOut(activity);
            }

            @Override
            public void onError(ErrorCode error) {
                // On failure only a log line is written; no local data is cleared and no
                // navigation happens.
                Log.w(TAG, "Logout Failed : " + error);
            }
        });
    }

    /**
     * The account's devices and settings go with it; the login entrance opens.
     */
    public void onLoggedOut(FragmentActivity activity) {
        Log.i(TAG, "Logged out!!");
        DeviceManager.getManager(activity).clear();
        FeatureConfigManager.getManager().clear();
        // UserInfoManager.reset follows the Box wipe, so the next get() reloads from the emptied
        // store instead of returning the old cached profile.
        Box.clearAll();
        UserInfoManager.reset();
        // Navigation comes last, once every store has been cleared.
        InitialState.toLoginEntrance(activity);
    }
}
