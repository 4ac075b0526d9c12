/*
 * Holds the fixed cloud base URLs and passes each through resolve, so one system property can
 * redirect all of them at once.
 */
package com.normezo.watch.companion.cloud;

/**
 * The cloud hosts. The setting {@link #KEY_HOST} (a system property such as
 * "http://127.0.0.1:8080") takes the place of the scheme and host of every cloud address, so that
 * a run talks to a server on this machine.
 */
public class HostManager {
    public static final String KEY_HOST = "normezo.cloud.host";

    public static String getAccountIdServer() {
        return resolve("https://account.vendor.example");
    }

    public static String getAccountUserServer() {
        return resolve("https://account-user.vendor.example");
    }

    public static String getApiHost(boolean oversea, boolean testHosts) {
        return resolve("https://api-watch" + (testHosts ? "-staging" : "") + (oversea ? "-us" : "") + ".vendor.example");
    }

    public static String resolve(String url) {
        String host = System.getProperty(KEY_HOST);
        if (host == null || host.isEmpty() || url == null) {
            return url;
        }
        // Finds the first slash after the scheme. The base URLs here have none, so resolve returns
        // the property value alone, and callers append their own paths to it.
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return path < 0 ? host : host + url.substring(path);
    }
}
