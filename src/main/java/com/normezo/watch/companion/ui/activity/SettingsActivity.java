/*
 * Empty activity with no behaviour beyond the platform Activity defaults.
 */
package com.normezo.watch.companion.ui.activity;

import android.app.Activity;

public class SettingsActivity extends Activity {
}
