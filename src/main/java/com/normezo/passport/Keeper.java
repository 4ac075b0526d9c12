/*
 * Keeps the login token as Gson JSON in a private "passport" preferences file. compatCheck reads
 * the cache once and wipes it if it no longer parses, so later reads do not fail on stale data.
 * setLoginInfo merges new token info into whatever token is already stored.
 */
package com.normezo.passport;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.normezo.passport.entity.LoginInfo;
import com.normezo.passport.entity.LoginToken;

/**
 * The local account store: the cached login token, written at login and cleared at logout.
 */
public class Keeper {
    private static final String KEY_TOKEN = "token";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("passport", Context.MODE_PRIVATE);
    }

    public static void compatCheck(Context context) {
        try {
            getTokenCache(context);
        } catch (RuntimeException e) {
            // Gson parse failures are runtime exceptions, so any unreadable token ends up here and
            // is removed.
            PanLog.d("drop unreadable token cache " + e);
            clear(context);
        }
    }

    public static LoginToken getTokenCache(Context context) {
        String json = prefs(context).getString(KEY_TOKEN, null);
        // Null when nothing has been saved.
        return json == null ? null : new Gson().fromJson(json, LoginToken.class);
    }

    public static void setTokenCache(Context context, LoginToken token) {
        // apply writes to disk in the background, while later reads through the preferences see
        // the new value at once.
        prefs(context).edit().putString(KEY_TOKEN, new Gson().toJson(token)).apply();
    }

    public static boolean setLoginInfo(Context context, LoginInfo info) {
        LoginToken token = getTokenCache(context);
        if (token == null) {
            token = new LoginToken();
        }
        // Only tokenInfo is replaced; the stored provider, region, country code and domains are
        // kept, and the method always returns true.
        token.tokenInfo = info.tokenInfo;
        setTokenCache(context, token);
        return true;
    }

    public static void clear(Context context) {
        prefs(context).edit().remove(KEY_TOKEN).apply();
    }
}
