/* Stand-in for Xiaomi's MiStat SDK (not served): a setting it keeps and nothing else. */
package com.xiaomi.mistatistic.sdk;

public class BuildSetting {
    static boolean uepChecking = true;

    public static void disableUEPChecking() {
        uepChecking = false;
    }
}
