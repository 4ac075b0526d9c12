/*
 * An activity with no behavior of its own beyond what Activity provides.
 */
package com.normezo.watch.companion.settings;

import android.app.Activity;

public class SettingFeedbackActivity extends Activity {
}
