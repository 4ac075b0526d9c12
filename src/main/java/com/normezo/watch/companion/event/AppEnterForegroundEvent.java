/*
 * Empty marker event, the foreground counterpart of AppEnterBackgroundEvent; its type is its only
 * data.
 */
package com.normezo.watch.companion.event;

public class AppEnterForegroundEvent {
}
