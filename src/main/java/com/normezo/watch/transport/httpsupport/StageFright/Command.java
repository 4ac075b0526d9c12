/*
 * Keeps a fixed set of internal action names. isInternal tells whether an action is one of them,
 * and a null action is never internal; EnumCollector relies on this to route commands.
 */
package com.normezo.watch.transport.httpsupport.StageFright;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The actions the http-support nodes use among themselves, not requests of an app. */
public class Command {
    private static final Set<String> INTERNAL = new HashSet<>(Arrays.asList(
            "_report_sync_list", "_query_sync_list", "_client_trigger_report", "_query_token", "_arrival_token",
            "sync-internal-for-assist", "tell-internal-for-assist"));

    public static boolean isInternal(String action) {
        return action != null && INTERNAL.contains(action);
    }
}
