/*
 * Detects device brand, platform level and vendor system builds, and sets status-bar icon styling
 * through the standard light-status-bar flag plus vendor hooks reached by reflection. Brand checks
 * read AppUtil.getPhoneBrand(), while vendor build checks read system properties through
 * getSystemProperty. setLightStatusBar runs every styling path in turn, and the reflective lookups
 * sit in catch blocks, so a missing vendor hook is logged rather than thrown.
 */
package com.normezo.watch.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class DeviceCompatibility {

    private static final String TAG = "DeviceCompatibility";

    /**
     * Calls the hidden android.os.SystemProperties.get(String), found by reflection; any failure,
     * including the class being absent, prints the trace and returns an empty string, so callers
     * can treat empty as unknown.
     */
    public static String getSystemProperty(Context context, String name) {
        try {
            Class<?> clazz = context.getClassLoader().loadClass("android.os.SystemProperties");
            return (String) clazz.getMethod("get", String.class).invoke(clazz, name);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean isOppoOrVivo() {
        String brand = AppUtil.getPhoneBrand();
        // The null check comes first because equalsIgnoreCase is called on brand itself.
        return null != brand && (brand.equalsIgnoreCase("oppo") || brand.equalsIgnoreCase("vivo"));
    }

    public static boolean isHuaWeiPhone() {
        String brand = AppUtil.getPhoneBrand();
        boolean isHuaWei = !TextUtils.isEmpty(brand) && (brand.equalsIgnoreCase("Huawei") ||
                brand.equalsIgnoreCase("Honor"));
        Log.d(TAG, "PhoneBrand : " + brand + ", IsHuawei : " + isHuaWei);
        return isHuaWei;
    }

    public static boolean isKitkat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isOppoPhone() {
        String brand = AppUtil.getPhoneBrand();
        // Calling equalsIgnoreCase on the literal makes a null brand give false.
        boolean isOppo = "oppo".equalsIgnoreCase(brand);
        Log.d(TAG, "PhoneBrand : " + brand + ", IsOppo : " + isOppo);
        return isOppo;
    }

    public static boolean isSamsungPhone() {
        return "samsung".equalsIgnoreCase(AppUtil.getPhoneBrand());
    }

    /**
     * False when any listed brand or MIUI build matches, or on API 23 and above, so true needs an
     * older platform that matches none of them.
     */
    public static boolean isSupportSystemWindow(Context context) {
        return !(
                isOppoOrVivo() ||
                        isHuaWeiPhone() ||
                        MIUI.isMIUI(context) ||
                        isM()
        );
    }

    public static boolean isSupportUnlockScreen(Context context) {
        return MIUI.isMIUI(context);
    }

    public static boolean isSupportWatch() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;
    }

    /**
     * Runs the platform flag path, then the two reflective vendor paths, each ending quietly where
     * it does not apply; the fixed status-bar colour is set only when isLightMode is true.
     */
    public static void setLightStatusBar(Activity activity, boolean isLightMode) {
        DecorViewLightStatusBar.setDecorLightStatusBar(activity, isLightMode);
        MIUI.setMiuiStatusBarDarkMode(activity, isLightMode);
        MeizuStatusBar.setMeizuDarkStatusBar(activity, isLightMode);
        if (isLightMode)
            SamsungStatusBar.setSamsungStatusBarColor(activity);
    }

    /**
     * Here darkMode true means dark icons, the same as isLightMode true in setLightStatusBar.
     */
    public static void setStatusBarDarkMode(Activity activity, boolean darkMode) {
        setLightStatusBar(activity, darkMode);
    }

    public static final class DecorViewLightStatusBar {
        public static void setDecorLightStatusBar(Activity activity, boolean darkMode) {
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23; setting it asks for dark icons
            // on a light bar, and clearing it restores light icons.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    View decorView = activity.getWindow().getDecorView();
                    int ui = decorView.getSystemUiVisibility();
                    // Only that bit changes; the other visibility bits are kept.
                    if (darkMode) {
                        ui = ui | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    } else {
                        ui = ui & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    }
                    decorView.setSystemUiVisibility(ui);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static final class MeizuStatusBar {
        public static boolean setMeizuDarkStatusBar(@NonNull Activity activity, boolean darkMode) {
            try {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag constant is static, so it is read with a null target, while the flags
                // field belongs to this window's LayoutParams. Only that bit is set or cleared,
                // and setAttributes applies the changed params.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (darkMode) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                activity.getWindow().setAttributes(lp);
                return true;
            } catch (Exception e) {
                Log.e(TAG, "setStatusBarDarkMode: failed");
                return false;
            }
        }
    }

    public static final class MIUI {

        public static final boolean isDevelopmentVersion;
        public static final boolean isStableVersion;

        static {
            // Development builds have an incremental version of three digit runs separated by
            // single characters, optionally ending in -internal; stable means a user build type
            // that is not development.
            isDevelopmentVersion = !TextUtils.isEmpty(Build.VERSION.INCREMENTAL)
                    && Build.VERSION.INCREMENTAL.matches("\\d+.\\d+.\\d+(-internal)?");
            isStableVersion = "user".equals(Build.TYPE) && !isDevelopmentVersion;
        }

        @SuppressWarnings("unchecked")
        public static boolean setMiuiStatusBarDarkMode(@NonNull Activity activity, boolean darkMode) {
            // Returns false at once when the version-name property is empty.
            if (isNotMIUI(activity)) {
                return false;
            }

            Window window = activity.getWindow();
            Class<? extends Window> clazz = window.getClass();
            try {
                Class miuiClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                // The flag is read from a static field; setExtraFlags is found by reflection and
                // gets the flag or 0 as its first argument and the flag as its second.
                int darkModeFlag = miuiClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(miuiClass);
                Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
                setExtraFlags.invoke(window, darkMode ? darkModeFlag : 0, darkModeFlag);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        public static String getMIUIVersionCode(Context context) {
            return getSystemProperty(context, "ro.miui.ui.version.code");
        }

        public static String getMIUIVersionName(Context context) {
            return getSystemProperty(context, "ro.miui.ui.version.name");
        }

        public static boolean isMIUI(Context context) {
            // Empty also covers a failed lookup, since getSystemProperty returns an empty string
            // on error.
            return !TextUtils.isEmpty(getMIUIVersionName(context));
        }

        public static boolean isMiuiAlphaVersion(Context context) {
            // A failed lookup gives an empty string, which does not end with the suffix.
            return getSystemProperty(context, "ro.product.mod_device").endsWith("_alpha");
        }

        public static boolean isMiuiDevelopmentVersion() {
            return isDevelopmentVersion;
        }

        public static boolean isMiuiStableVersion() {
            return isStableVersion;
        }

        public static boolean isNotMIUI(Context context) {
            return !isMIUI(context);
        }
    }

    public static final class SamsungStatusBar {
        public static void setSamsungStatusBarColor(Activity activity) {
            // Runs only on API 21 and above, where Window.setStatusBarColor exists.
            if (isSamsungPhone() && isLollipop()) {
                Window window = activity.getWindow();
                if (null != window) {
                    // The translucent-status flag must be cleared for setStatusBarColor to take
                    // effect; the colour is a fixed value.
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(Color.parseColor("#929394"));
                }
            }
        }
    }
}
