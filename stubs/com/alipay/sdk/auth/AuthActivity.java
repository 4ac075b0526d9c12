/*
 * Stand-in for the Alipay SDK's AuthActivity (sign-in is not rebuilt): the screen that would show
 * Alipay's auth page; g(..) closes it.
 */
package com.alipay.sdk.auth;

import android.app.Activity;

public class AuthActivity extends Activity {
    public static void g(AuthActivity activity) {
        activity.finish();
    }
}
