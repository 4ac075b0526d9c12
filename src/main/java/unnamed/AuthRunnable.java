/*
 * Sends the text in builder as a request and, when a response comes back, looks through the
 * "onload" actions of its "form" object for the first action of kind protocol.a.b, passing that
 * action's first argument to h.a. If h.c() then returns a non-empty string, AuthActivity is
 * started with it and the redirect URI as the "params" and "redirectUri" extras. Otherwise the
 * redirect URI with "?resultCode=202" appended is passed to h.a and h.a(activity, ...). The same
 * 202 report is made when there is no response and when an exception is thrown.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alipay.sdk.auth.APAuthInfo;
import com.alipay.sdk.auth.AuthActivity;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

/**
 * Requests the auth parameters and opens AuthActivity with them; without parameters it
 * reports result code 202 to the redirect URI.
 */
public final class AuthRunnable implements Runnable {
    public final Activity activity;
    public final StringBuilder builder;
    public final APAuthInfo authInfo;

    public AuthRunnable(Activity activity, StringBuilder builder, APAuthInfo authInfo) {
        this.activity = activity;
        this.builder = builder;
        this.authInfo = authInfo;
    }

    @Override
    public final void run() {
        try {
            com.alipay.sdk.packet.d requestFactory = new com.alipay.sdk.packet.impl.a();
            com.alipay.sdk.packet.b response = null;
            try {
                // A failed request is swallowed here, so response stays null and the 202 branch
                // below runs instead of the outer catch.
                response = requestFactory.a(this.activity, this.builder.toString());
            } catch (Throwable ignored) {
            }

            // This check runs whether or not the request succeeded, and before the response is
            // inspected.
            if (com.alipay.sdk.auth.h.a() != null) {
                com.alipay.sdk.auth.h.a().b();
                com.alipay.sdk.auth.h.b();
            }

            if (response != null) {
                JSONObject json = response.a();
                JSONObject form = json.optJSONObject("form");
                // If "form" is absent, form is null and this throws; the outer catch then reports
                // resultCode=202.
                List actions = com.alipay.sdk.protocol.b.a(form.optJSONObject("onload"));
                Iterator iterator = actions.iterator();

                while (iterator.hasNext()) {
                    com.alipay.sdk.protocol.b action = (com.alipay.sdk.protocol.b) iterator.next();
                    // Only the first matching action is used, and break ends the scan. If no
                    // action matches, h.c() is read below without this loop having changed it.
                    if (action.a == com.alipay.sdk.protocol.a.b) {
                        com.alipay.sdk.auth.h.a(action.b[0]);
                        break;
                    }
                }

                // Both 202 branches build the same string. For a redirect URI R, it is
                // "R?resultCode=202".
                if (!TextUtils.isEmpty(com.alipay.sdk.auth.h.c())) {
                    Intent intent = new Intent(this.activity, AuthActivity.class);
                    intent.putExtra("params", com.alipay.sdk.auth.h.c());
                    intent.putExtra("redirectUri", this.authInfo.getRedirectUri());
                    this.activity.startActivity(intent);
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append(this.authInfo.getRedirectUri());
                    sb.append("?resultCode=");
                    sb.append("202");
                    com.alipay.sdk.auth.h.a(sb.toString());
                    com.alipay.sdk.auth.h.a(this.activity, com.alipay.sdk.auth.h.c());
                }
            } else {
                // A null response is reported exactly as an empty h.c() is.
                StringBuilder sb = new StringBuilder();
                sb.append(this.authInfo.getRedirectUri());
                sb.append("?resultCode=");
                sb.append("202");
                com.alipay.sdk.auth.h.a(sb.toString());
                com.alipay.sdk.auth.h.a(this.activity, com.alipay.sdk.auth.h.c());
            }
        } catch (Exception e) {
            // This also catches a failure from action.b[0] when that array is empty.
            com.alipay.sdk.auth.h.a(this.authInfo.getRedirectUri() + "?resultCode=202");
            com.alipay.sdk.auth.h.a(this.activity, com.alipay.sdk.auth.h.c());
        } finally {
            // The finally block runs on every path, including after the catch has reported 202.
            if (com.alipay.sdk.auth.h.a() != null) {
                com.alipay.sdk.auth.h.a().b();
            }

        }

    }
}
