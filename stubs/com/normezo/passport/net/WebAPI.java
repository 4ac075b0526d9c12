package com.normezo.passport.net;

import android.content.Context;

import com.normezo.passport.Configs;

/** Stand-in for the passport SDK's server addresses: the ID server set in Configs. */
public class WebAPI {

    public static String getIdUrlIndex(boolean isLogin) {
        return Configs.ID_SERVER_INDEX_PRODUCT + (isLogin ? "/login" : "/register");
    }

    public static String getIdUrl(Context context, String path) {
        return Configs.ID_SERVER_INDEX_PRODUCT + path;
    }
}
