/*
 * Activity subclass with no members, so it behaves as a bare Activity.
 */
package com.normezo.watch.companion.initial;

import android.app.Activity;

public class InitialNotSupportTipActivity extends Activity {
}
