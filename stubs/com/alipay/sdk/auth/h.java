/*
 * Stand-in for the Alipay SDK's shrunk auth state (h): the pending redirect (a(String), c()), the
 * loading indicator a() with b() to hide it, and a(Activity, String) that hands the redirect back
 * to the app by opening its URI.
 */
package com.alipay.sdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public final class h {
    private static String redirect;
    private static Loading loading;

    private h() {
    }

    public static final class Loading {
        private boolean showing = true;

        public void b() {
            showing = false;
        }

        public boolean isShowing() {
            return showing;
        }
    }

    public static Loading a() {
        return loading;
    }

    public static void b() {
        loading = null;
    }

    public static void a(String value) {
        redirect = value;
    }

    public static String c() {
        return redirect;
    }

    public static void a(Activity activity, String uri) {
        if (!TextUtils.isEmpty(uri)) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        }
    }
}
