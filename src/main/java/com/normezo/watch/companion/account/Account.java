/*
 * Reads account facts from the default passport AccountManager on every call; nothing is cached
 * here.
 */
package com.normezo.watch.companion.account;

import android.content.Context;
import android.text.TextUtils;

import com.normezo.passport.AccountManager;
import com.normezo.watch.companion.config.Config;
import com.normezo.watch.util.I18nUtil;

/**
 * The signed-in account, as the passport reports it.
 */
public class Account {

    public static String getUID(Context context) {
        return AccountManager.getDefault(context).getCurrentUid();
    }

    /**
     * The id of a Mi account login; empty for other providers.
     */
    public static String getMIID(Context context) {
        // Returns the uid only when the provider equals this fixed name; any other provider, or a
        // null one, gives "".
        return "xiaomi".equals(AccountManager.getDefault(context).getProvider()) ? getUID(context) : "";
    }

    public static boolean isOversea(Context context) {
        String country = AccountManager.getDefault(context).getCountryCode();
        // The account's own country code wins; when it is null or empty, Config.isUserOversea
        // decides.
        return !TextUtils.isEmpty(country) ? I18nUtil.isOversea(country) : Config.isUserOversea(context);
    }
}
