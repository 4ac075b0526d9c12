/*
 * Static passport settings; the server fields stay null and isDebugMode stays false until
 * assigned, and getUserDomain returns the user server value unchanged.
 */
package com.normezo.passport;

public class Configs {
    public static final String SDK_VERSION = "2.0.0";
    public static boolean isDebugMode;
    public static String ID_SERVER_INDEX_PRODUCT;
    public static String USER_SERVER_PRODUCT;

    public static String getUserDomain() {
        return USER_SERVER_PRODUCT;
    }
}
