/*
 * Registers one callback with WearHttpCompanion that answers string keys with values read from the
 * default AccountManager.
 */
package com.normezo.watch.companion.cloud.httpsupport;

import android.content.Context;

import com.normezo.passport.AccountManager;
import com.normezo.watch.transport.httpsupport.control.assist.WearHttpCompanion;

/**
 * The app's entry to the HTTP-over-Bluetooth module: the phone runs the watch's web requests, and
 * answers the module's questions with the signed-in account's token and user id.
 */
public class WearHttpSupportInterface {

    public static void doInit(final Context context) {
        WearHttpCompanion.init(context).setCallBack(new WearHttpCompanion.CallBack() {
            @Override
            public String callBack(String key) {
                // The account is looked up on each query, so answers follow whichever account is
                // signed in at that moment; any key other than the two below gets null.
                AccountManager account = AccountManager.getDefault(context);
                if ("_query_token".equals(key)) {
                    return account.getAccessToken();
                } else if ("_query_userid".equals(key)) {
                    return account.getCurrentUid();
                }
                return null;
            }
        });
    }
}
