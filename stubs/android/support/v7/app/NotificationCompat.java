/*
 * Stand-in for the old support library's android.support.v7.app.NotificationCompat
 * (appcompat-v7): its resources clash with AndroidX appcompat under aapt, so the class is
 * AndroidX's NotificationCompat under the old name.
 */
package android.support.v7.app;

import android.content.Context;

public class NotificationCompat extends androidx.core.app.NotificationCompat {
    public static class Builder extends androidx.core.app.NotificationCompat.Builder {
        @SuppressWarnings("deprecation")
        public Builder(Context context) {
            super(context);
        }
    }
}
