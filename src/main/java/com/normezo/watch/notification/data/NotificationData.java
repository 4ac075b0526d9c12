/*
 * Holds a platform Notification, and in ActionData a platform Notification.Action, as plain public
 * fields with no logic.
 */
package com.normezo.watch.notification.data;

import android.app.Notification;

/**
 * A notification as posted, with its actions, for the handlers that act on it locally.
 */
public class NotificationData {
    public Notification originalNotification;

    public static class ActionData {
        public Notification.Action originalAction;
    }
}
