/*
 * Adds the shared headers to an OkHttp request builder. Account values come from the
 * WearHttpCompanion callback, which answers a query key with a string.
 */
package com.normezo.watch.transport.httpsupport.global;

import android.content.Context;
import android.text.TextUtils;

import com.normezo.watch.transport.httpsupport.control.assist.WearHttpCompanion;
import com.squareup.okhttp.Request;

import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/** Headers every request from the phone carries: app, language, time zone and, once signed in, the account's. */
public class PublicParamsBuilder {

    public void fillPublicHeader(Context context, Map<String, String> extraHeaders, Request.Builder builder) {
        builder.header("appname", context.getPackageName());
        builder.header("lang", Locale.getDefault().toString());
        builder.header("timezone", TimeZone.getDefault().getID());
        String token = query("_query_token");
        // The token header is added only when the callback returns a non-empty value. No
        // companion, no callback or an empty answer leaves it out.
        if (!TextUtils.isEmpty(token)) builder.header("apptoken", token);
    }

    public String getUserId() {
        return query("_query_userid");
    }

    private static String query(String key) {
        WearHttpCompanion companion = WearHttpCompanion.getInstance();
        // A null companion or a null callback both make query return null.
        WearHttpCompanion.CallBack callBack = companion == null ? null : WearHttpCompanion.getCallBack(companion);
        return callBack == null ? null : callBack.callBack(key);
    }
}
