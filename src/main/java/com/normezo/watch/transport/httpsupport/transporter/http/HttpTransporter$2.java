package com.normezo.watch.transport.httpsupport.transporter.http;

import android.util.Log;

import clc.utils.debug.slog.SolidLogger;

import com.normezo.watch.transport.httpsupport.GlobalDefine;
import com.squareup.okhttp.Request;

/**
 * Request builder that reports every header set through addHeader or header to its transporter
 * before storing it.
 */
public class HttpTransporter$2 extends Request.Builder {
    public final HttpTransporter transporter;

    public HttpTransporter$2(HttpTransporter httpTransporter) {
        super();
        transporter = httpTransporter;
    }

    @Override
    public Request.Builder addHeader(String str, String str2) {
        // The transporter sees the header before the builder stores it.
        HttpTransporter.onHeaderSet(transporter, str, str2);
        super.addHeader(str, str2);
        // Returns this instead of super's result, so chained calls stay on this builder and keep
        // being reported.
        return this;
    }

    @Override
    public Request.Builder header(String str, String str2) {
        HttpTransporter.onHeaderSet(transporter, str, str2);
        super.header(str, str2);
        return this;
    }

    @Override
    public Request.Builder removeHeader(String str) {
        // Always logged with hashCode to tell builders apart; the Log copy below appears only when
        // DEBUG_HTTP is set.
        SolidLogger.getInstance().with("WH-ASSIST", "HEADER OUT ==== " + " for : " + hashCode() + " with : [" + str + "]");
        if (GlobalDefine.DEBUG_HTTP) {
            Log.i("WH-HTTP", "HEADER OUE ==== " + " for : " + hashCode() + " with : [" + str + "]");
        }
        super.removeHeader(str);
        return this;
    }
}
