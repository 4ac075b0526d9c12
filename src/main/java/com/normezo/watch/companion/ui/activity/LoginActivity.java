/*
 * Activity with no behaviour of its own; it only holds one process-wide static login flag.
 */
package com.normezo.watch.companion.ui.activity;

import android.app.Activity;

public class LoginActivity extends Activity {

    public static boolean sWeChatAccountLoggedIn;
}
