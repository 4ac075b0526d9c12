/*
 * Builds the cloud URLs the app calls. config stores one callback, and each address asks it on
 * every call which region and host set to use before HostManager resolves the host. Until config
 * runs, the callback is null, so the non-oversea, non-test API host is used.
 */
package com.normezo.watch.companion.cloud;

import android.content.Context;

/**
 * The cloud's addresses. The API host follows the account region and the test-hosts flag of the
 * configured callback; HostManager may point every host at another server.
 */
public class Cloud {
    public static ConfigCallBack sConfigCallBack;

    public static void config(ConfigCallBack configCallBack) {
        sConfigCallBack = configCallBack;
    }

    public static String apiHost() {
        // Read into a local once, so both flags come from the same callback even if config
        // replaces it in between.
        ConfigCallBack callBack = sConfigCallBack;
        return HostManager.getApiHost(callBack != null && callBack.isAccountOversea(),
                callBack != null && callBack.isTestHosts());
    }

    public static String urlEnCommonHelp() {
        return apiHost() + "/help/en/common";
    }

    public static String urlAccountConsole() {
        return HostManager.getAccountUserServer() + "/console";
    }

    public static String urlMiotGetToken() {
        return apiHost() + "/miot/token";
    }

    public static String urlMiotPostBind() {
        return apiHost() + "/miot/bind";
    }

    public interface ConfigCallBack {
        Context getContext();

        boolean isAccountOversea();

        boolean isTestHosts();
    }
}
