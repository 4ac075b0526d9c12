/*
 * Holds process-wide build flags as public static fields and derives debug, test-mode, region and
 * unit decisions from them, from the device locale, from the account country, and from the toggles
 * persisted through Box. The static fields are assigned outside this class and every query reads
 * them at call time, so they need to be set before the first check. The user-region checks prefer
 * the account country from UserInfoManager and fall back to the context locale when it is null or
 * empty. configAnalytics feeds these region answers into Analytics, and enableLogToFile switches
 * the Log level depending on isDebug.
 */
package com.normezo.watch.companion.config;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.normezo.watch.companion.account.UserInfoManager;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceUtil;
import com.normezo.watch.util.Analytics;
import com.normezo.watch.util.AppUtil;
import com.normezo.watch.util.Box;
import com.normezo.watch.util.I18nUtil;
import com.normezo.watch.util.Log;

public final class Config {
    public static String sBuildTime;
    public static String sFlavor;

    public static boolean sIsDebug;

    public static boolean sIsOversea;
    public static boolean sIsTestMode;
    public static boolean sIsTestModeBackDoorEnabled;
    public static boolean sIsTestHosts;

    public static boolean isInnerFlavor() {
        return "inner".equalsIgnoreCase(sFlavor);
    }

    public static boolean isStagingFlavor() {
        return "staging".equalsIgnoreCase(sFlavor);
    }

    public static void configAnalytics(Context context, boolean enabled) {
        // Collection stays on only if the caller enables it and the build is not oversea, so an
        // oversea build with enabled=true passes false. The next two flags are both true only when
        // neither the user nor the build counts as oversea.
        Analytics.config(context, enabled && !isBuildOversea(), !isUserOrBuildOversea(context), !isUserOrBuildOversea(context));
    }

    public static void configAnalytics(Context context, boolean enabled, boolean isAuto) {
        // Passes the same region-derived flags as the shorter overload, plus isAuto, a fixed true
        // and the channel read from the app's manifest meta-data.
        Analytics.config(context, enabled && !isBuildOversea(), !isUserOrBuildOversea(context), !isUserOrBuildOversea(context), isAuto, true, AppUtil.getMetaDataChannel(context));
    }

    public static void enableLogToFile(boolean enabled) {
        // FILE_ONLY and FULL are treated as the levels that already write to a file.
        boolean alreadyEnabled = (Log.settings().getLogLevel() == Log.LogLevel.FILE_ONLY) || (Log.settings().getLogLevel() == Log.LogLevel.FULL);
        Log.d("Config", "Enable Log to File : " + enabled + ", Already is : " + alreadyEnabled);

        // Returns early when the requested state matches the current one, so repeated calls leave
        // the current level as it is.
        if (enabled == alreadyEnabled) {
            return;
        }

        if (enabled) {
            // Debug builds get FULL, which keeps console output alongside the file. Other builds
            // get FILE_ONLY.
            Log.settings().setLogLevel(isDebug() ? Log.LogLevel.FULL : Log.LogLevel.FILE_ONLY);
            return;
        }

        // When file logging is turned off, debug builds fall back to CONSOLE_ONLY and other builds
        // to NONE.
        Log.settings().setLogLevel(isDebug() ? Log.LogLevel.CONSOLE_ONLY : Log.LogLevel.NONE);
    }

    public static boolean isBuildOversea() {
        return sIsOversea;
    }

    public static boolean isDebug() {
        // Debug is also true for the inner and staging flavors and whenever test mode is on, so
        // flipping the persisted test mode with the back door enabled also turns on debug logging.
        return sIsDebug || isInner() || isTestMode();
    }

    public static boolean isDeviceOversea(@NonNull Device device) {
        final boolean isOversea = DeviceUtil.isOverseaEdition(device);
        Log.d("Config", "IsDeviceOversea : " + isOversea + ", " + device.address());
        return isOversea;
    }

    public static boolean isFlavorDev() {
        return "dev".equalsIgnoreCase(sFlavor);
    }

    public static boolean isInner() {
        // The non-short-circuit | evaluates both flavor checks, but the result is the same as with
        // ||.
        return isInnerFlavor() | isStagingFlavor();
    }

    public static boolean isLocaleChina(@NonNull Context context) {
        final String country = I18nUtil.getLocaleCountry(context);
        // Hong Kong, Macau and Taiwan count as China here. The match ignores case, and a null
        // country gives false because equalsIgnoreCase(null) returns false.
        final boolean isChina = "CN".equalsIgnoreCase(country)
                || "HK".equalsIgnoreCase(country)
                || "MO".equalsIgnoreCase(country)
                || "TW".equalsIgnoreCase(country);
        Log.d("Config", "IsLocaleChina : " + isChina);
        return isChina;
    }

    public static boolean isLocaleOversea(@NonNull Context context) {
        // Treated as oversea when I18nUtil reports an oversea locale or when the language is not
        // Chinese.
        final boolean isOversea = I18nUtil.isOversea(context) || !I18nUtil.isZh(context);
        Log.d("Config", "IsLocaleOversea : " + isOversea);
        return isOversea;
    }

    public static boolean isLocaleUnitFahrenheit(@NonNull Context context) {
        // Fahrenheit, like the imperial check below, is chosen only for the US country code.
        return "US".equalsIgnoreCase(I18nUtil.getLocaleCountry(context));
    }

    public static boolean isLocaleUnitImperial(@NonNull Context context) {
        return "US".equalsIgnoreCase(I18nUtil.getLocaleCountry(context));
    }

    public static boolean isTestHosts() {
        // Test hosts are used if either the build flag or the persisted toggle is set, so
        // switchTestHosts has no effect while sIsTestHosts is true.
        return sIsTestHosts || Box.getTestHosts();
    }

    public static boolean isTestMode() {
        // The persisted toggle counts only while the back door is enabled. sIsTestMode alone
        // forces test mode on.
        return sIsTestMode || (sIsTestModeBackDoorEnabled && Box.getTestMode());
    }

    public static boolean isTestModeBackDoor() {
        return sIsTestModeBackDoorEnabled;
    }

    public static boolean isUserCN(@NonNull Context context) {
        final String country = UserInfoManager.get().getCountry();

        final boolean isCN;
        // TextUtils.isEmpty covers both null and "", so an account without a country falls back to
        // the context-based check.
        if (!TextUtils.isEmpty(country)) {
            isCN = I18nUtil.isCN(country);
        } else {
            isCN = I18nUtil.isCN(context);
        }

        Log.d("Config", "Is User CN : " + isCN + ", Country : " + country);
        return isCN;
    }

    public static boolean isUserEU(@NonNull Context context) {
        final String country = UserInfoManager.get().getCountry();

        final boolean isEU;
        if (!TextUtils.isEmpty(country)) {
            isEU = I18nUtil.isEU(country);
        } else {
            isEU = I18nUtil.isEU(context);
        }

        Log.d("Config", "Is User EU : " + isEU + ", Country : " + country);
        return isEU;
    }

    public static boolean isUserKR(@NonNull Context context) {
        final String country = UserInfoManager.get().getCountry();

        final boolean isKR;
        if (!TextUtils.isEmpty(country)) {
            isKR = I18nUtil.isKR(country);
        } else {
            isKR = I18nUtil.isKR(context);
        }

        Log.d("Config", "Is User KR : " + isKR + ", Country : " + country);
        return isKR;
    }

    public static boolean isUserOrBuildOversea(Context context) {
        return isUserOversea(context) || isBuildOversea();
    }

    public static boolean isUserOversea(@NonNull Context context) {
        final String country = UserInfoManager.get().getCountry();

        final boolean isOversea;
        if (!TextUtils.isEmpty(country)) {
            isOversea = I18nUtil.isOversea(country);
        } else {
            // Unlike the other user checks, this fallback goes through isLocaleOversea, which also
            // counts a non-Chinese language as oversea.
            isOversea = isLocaleOversea(context);
        }

        Log.d("Config", "Is User Oversea : " + isOversea + ", Country : " + country);
        return isOversea;
    }

    public static boolean isUserUS(@NonNull Context context) {
        final String country = UserInfoManager.get().getCountry();

        final boolean isUS;
        if (!TextUtils.isEmpty(country)) {
            isUS = I18nUtil.isUS(country);
        } else {
            isUS = I18nUtil.isUS(context);
        }

        Log.d("Config", "Is User US : " + isUS + ", Country : " + country);
        return isUS;
    }

    public static void switchTestHosts() {
        // Inverts the stored value. isTestHosts still returns true while sIsTestHosts is set.
        Box.putTestHosts(!Box.getTestHosts());
    }

    public static boolean switchTestMode() {
        // Returns the new stored state. isTestMode honours it only when sIsTestModeBackDoorEnabled
        // is true.
        final boolean enabled = !Box.getTestMode();
        Box.putTestMode(enabled);
        return enabled;
    }
}
