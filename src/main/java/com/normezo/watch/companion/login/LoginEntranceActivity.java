/*
 * Declares an Activity that adds nothing; the platform Activity supplies everything.
 */
package com.normezo.watch.companion.login;

import android.app.Activity;

public class LoginEntranceActivity extends Activity {
}
