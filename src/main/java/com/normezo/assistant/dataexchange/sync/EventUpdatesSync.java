/*
 * A sync with no behaviour of its own; sending comes from BaseSync.
 */
package com.normezo.assistant.dataexchange.sync;

public class EventUpdatesSync extends BaseSync {
}
