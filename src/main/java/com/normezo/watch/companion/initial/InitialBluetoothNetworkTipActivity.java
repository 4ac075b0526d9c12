/*
 * Empty Activity subclass that adds nothing to the platform Activity.
 */
package com.normezo.watch.companion.initial;

import android.app.Activity;

public class InitialBluetoothNetworkTipActivity extends Activity {
}
