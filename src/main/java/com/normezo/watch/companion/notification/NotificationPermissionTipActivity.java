/*
 * An activity with no behavior of its own beyond what Activity provides.
 */
package com.normezo.watch.companion.notification;

import android.app.Activity;

public class NotificationPermissionTipActivity extends Activity {
}
