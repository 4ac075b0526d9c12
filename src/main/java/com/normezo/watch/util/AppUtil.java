/*
 * Gathers small helpers over PackageManager, Build and Context for the app layer. They resolve an
 * action to an explicit service intent, launch other apps, read this app's channel meta-data and
 * version, and check whether packages or activities exist. Each method is stateless. Most of them
 * swallow lookup failures and return a fallback: null, 0, "" or the default channel. Callers
 * cannot tell a failed lookup from a real value.
 */
package com.normezo.watch.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.List;

public class AppUtil {
    public static final String APP_PLATFORM_ANDROID = "Android";
    /**
     * Fallback channel used when the manifest gives no non-empty HM_CHANNEL value.
     */
    public static final String DEFAULT_CHANNEL = "inner";

    /**
     * Builds an explicit service intent for the action, or returns null when no service matches or
     * the match has no class name.
     */
    public static Intent createIntentFromAction(final PackageManager packageManager, final String action){
        String packageName = null;
        String name = null;
        Intent intent = new Intent(action);
        List<ResolveInfo> list = packageManager.queryIntentServices(intent, 0);
        if (list != null){
            if (list.size() == 0){
                return null;
            }else {
                Iterator<ResolveInfo> iterator = list.iterator();
                // Only the first resolved service is used, even when several packages answer the
                // action.
                if (iterator.hasNext()){
                    final ResolveInfo resolveInfo = iterator.next();
                    packageName = resolveInfo.serviceInfo.packageName;
                    name = resolveInfo.serviceInfo.name;
                }
            }

            if (packageName != null){
                if (name == null){
                    return null;
                }else {
                    ComponentName componentName = new ComponentName(packageName, name);
                    // Copies the implicit intent so the action and any extras are kept, then pins
                    // it to the single matched component.
                    Intent explicitIntent = new Intent(intent);
                    explicitIntent.setComponent(componentName);
                    return explicitIntent;
                }
            }
        }
        return null;
    }

    public static Intent getLaunchIntent(@NonNull final Context context, final String packageName){
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    /**
     * Reads the HM_CHANNEL string from this app's manifest meta-data and falls back to
     * DEFAULT_CHANNEL. If the application declares no meta-data, the bundle is null and the
     * exception this causes is caught like any lookup failure, so the result is never null or
     * empty.
     */
    public static String getMetaDataChannel(Context context){
        String channel = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            channel = bundle.getString("HM_CHANNEL");
        }catch (Exception exception){
            exception.printStackTrace();
        }

        if (TextUtils.isEmpty(channel)){
            channel = DEFAULT_CHANNEL;
        }

        return channel;
    }

    /**
     * Never returns null: a null context, or a null name from the context, both yield "".
     */
    @NonNull
    public static String getPackageName(@Nullable final Context context){
        String packageName;
        if (context != null){
            packageName = context.getPackageName();
        }else {
            packageName = null;
        }

        if(packageName == null){
            packageName = "";
        }

        return packageName;
    }
    
    public static String getPhoneBrand(){
        return Build.BRAND;
    }

    public static String getPhoneModel(){
        return Build.MODEL;
    }

    /**
     * Builds the platform name and API level, so API level 30 gives "Android_30".
     */
    public static String getSystemVersion(){
        return "Android" + "_" + Build.VERSION.SDK_INT;
    }

    /**
     * Returns the Linux uid of the named package, or 0 when the lookup fails, for example for a
     * package that is not installed.
     */
    public static int getUID(final Context context, final String packageName){
        PackageManager packageManager = context.getPackageManager();

        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            return applicationInfo.uid;
        }catch (Exception exception){
            exception.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns 0 if this package's info cannot be read.
     */
    public static int getVersionCode(final Context context){
        int versionCode = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        }catch (Exception exception){
            exception.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns "" only when the lookup fails; a package that declares no version name still yields
     * null.
     */
    public static String getVersionName(final Context context){
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        }catch (Exception exception){
            exception.printStackTrace();
        }
        return versionName;
    }

    /**
     * Joins version name and code with a dash, so name 1.2.0 and code 120 give "1.2.0-120";
     * returns "" on any failure.
     */
    public static String getVersionNameAndCode(final Context context){
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            return packageInfo.versionName + "-" + packageInfo.versionCode;
        }catch (Exception exception){
            exception.printStackTrace();
        }
        return "";
    }

    public static boolean isActivityExists(@NonNull final Context context, String packageName, String classSuffix){
        Intent intent = new Intent();
        // The class name is the package name plus the suffix, so "com.example" with
        // ".MainActivity" checks "com.example.MainActivity"; the suffix must carry its own leading
        // dot.
        intent.setClassName(packageName, packageName + classSuffix);
        if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null ){
            return true;
        }
        return false;
    }

    /**
     * Only NameNotFoundException is treated as "not installed"; any other exception from the
     * lookup reaches the caller.
     */
    public static boolean isAppExists(@NonNull final Context context, String packageName){
        if (TextUtils.isEmpty(packageName)){
            return false;
        }else {
            PackageManager packageManager = context.getPackageManager();
            try {
                packageManager.getPackageInfo(packageName, 0);
                return true;
            }catch (PackageManager.NameNotFoundException nameNotFoundException){
                return false;
            }
        }
    }

    /**
     * Compares package names without regard to case; a null context gives "" here, which never
     * matches because an empty name is rejected first.
     */
    public static boolean isSelf(final Context context, String packageName){
        if (!TextUtils.isEmpty(packageName) && packageName.equalsIgnoreCase(getPackageName(context))){
            return true;
        }
        return false;
    }

    /**
     * Does nothing when the package has no launchable activity; errors from starting the activity
     * are printed and dropped.
     */
    public static void toApp(final Context context, String packageName){
        Intent intent = getLaunchIntent(context, packageName);
        if (intent != null){
            try {
                context.startActivity(intent);
            }catch (Exception exception){
                exception.printStackTrace();
            }
        }
    }
}
