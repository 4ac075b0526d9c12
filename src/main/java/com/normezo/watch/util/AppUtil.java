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
    public static final String DEFAULT_CHANNEL = "inner";

    /**
     * Looks up services for the action and returns an explicit copy of the intent aimed at the
     * first match. Returns null when nothing matches, so callers must check before binding or
     * starting.
     */
    public static Intent createIntentFromAction(final PackageManager position1, final String position2){
        String packageName = null;
        String name = null;
        Intent intent = new Intent(position2);
        List<ResolveInfo> list = position1.queryIntentServices(intent, 0);
        if (list != null){
            if (list.size() == 0){
                return null;
            }else {
                // Only the first resolved service is used. Any further matches are ignored.
                Iterator iterator = list.iterator();
                if (iterator.hasNext()){
                    final ResolveInfo resolveInfo = (ResolveInfo)iterator.next();
                    packageName = resolveInfo.serviceInfo.packageName;
                    name = resolveInfo.serviceInfo.name;
                }
            }

            if (packageName != null){
                if (name == null){
                    return null;
                }else {
                    ComponentName componentName = new ComponentName(packageName, name);
                    Intent intent1 = new Intent(intent);
                    intent1.setComponent(componentName);
                    return intent1;
                }
            }
        }
        return null;
    }

    public static Intent getLaunchIntent(@NonNull final Context position1, final String position2){
        return position1.getPackageManager().getLaunchIntentForPackage(position2);
    }

    /**
     * Reads the HM_CHANNEL meta-data entry and never returns null or empty; it falls back to
     * DEFAULT_CHANNEL's value.
     */
    public static String getMetaDataChannel(Context position1){
        String string = null;
        String string1 = null;
        try {
            PackageManager packageManager = position1.getPackageManager();
            String packageName = position1.getPackageName();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // A manifest without meta-data leaves this bundle null. The resulting exception is
            // caught, so the method still returns "inner".
            Bundle bundle = applicationInfo.metaData;
            string1 = bundle.getString("HM_CHANNEL");
        }catch (Exception exception){
            exception.printStackTrace();
        }

        string = string1;
        if (TextUtils.isEmpty(string)){
            string = "inner";
        }

        return string;
    }

    /**
     * Never returns null. A null context or a null package name both give "".
     */
    @NonNull
    public static String getPackageName(@Nullable final Context theContext){
        String string;
        if (theContext != null){
            string = theContext.getPackageName();
        }else {
            string = null;
        }

        if(string == null){
            string = "";
        }

        return string;
    }
    
    public static String getPhoneBrand(){
        return Build.BRAND;
    }

    public static String getPhoneModel(){
        return Build.MODEL;
    }

    /**
     * Gives "Android_" plus the SDK level, for example "Android_30".
     */
    public static String getSystemVersion(){
        String string = new StringBuilder().append("Android").append("_").append(Build.VERSION.SDK_INT).toString();
        return string;
    }

    /**
     * Returns 0 when the package cannot be found or the lookup throws.
     */
    public static int getUID(final Context position1, final String position2){
        PackageManager packageManager = position1.getPackageManager();

        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(position2, 0);
            return applicationInfo.uid;
        }catch (Exception exception){
            exception.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns 0 if the own package cannot be read.
     */
    public static int getVersionCode(final Context position1){
        int versionCode = 0;
        try {
            PackageManager packageManager = position1.getPackageManager();
            String packageName = position1.getPackageName();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        }catch (Exception exception){
            exception.printStackTrace();
        }
        return versionCode;
    }

    public static String getVersionName(final Context position1){
        String versionName = "";
        try {
            PackageManager packageManager = position1.getPackageManager();
            String packageName = position1.getPackageName();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        }catch (Exception exception){
            exception.printStackTrace();
        }
        return versionName;
    }

    /**
     * Formats as versionName-versionCode, for example "1.2.3-45". Returns "" if the lookup fails.
     */
    public static String getVersionNameAndCode(final Context position1){
        String string = "";
        try {
            PackageManager packageManager = position1.getPackageManager();
            String packageName = position1.getPackageName();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            StringBuilder stringBuilder = new StringBuilder();
            String versionName = packageInfo.versionName;
            StringBuilder stringBuilder2 = stringBuilder.append(versionName).append("-");
            int versionCode = packageInfo.versionCode;
            String string2 = stringBuilder2.append(versionCode).toString();
            return string2;
        }catch (Exception exception){
            exception.printStackTrace();
        }
        return string;
    }

    /**
     * The class name is the package joined directly to the second argument. For example, "com.a"
     * and ".Main" give "com.a.Main", so the suffix must carry its own leading dot.
     */
    public static boolean isActivityExists(@NonNull final Context position1, String position2, String position3){
        Intent intent = new Intent();
        StringBuilder stringBuilder = new StringBuilder();
        String string = stringBuilder.append(position2).append(position3).toString();
        intent.setClassName(position2, string);
        if (position1.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null ){
            return true;
        }
        return false;
    }

    /**
     * Empty or null names return false without asking the package manager. Only
     * NameNotFoundException is caught here.
     */
    public static boolean isAppExists(@NonNull final Context position1, String position2){
        if (TextUtils.isEmpty(position2)){
            return false;
        }else {
            PackageManager packageManager = position1.getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(position2, 0);
                return true;
            }catch (PackageManager.NameNotFoundException nameNotFoundException){
                return false;
            }
        }
    }

    /**
     * Comparison ignores case. An empty name never matches, even though getPackageName returns ""
     * for a null context.
     */
    public static boolean isSelf(final Context position1, String position2){
        if (!TextUtils.isEmpty(position2) && position2.equalsIgnoreCase(getPackageName(position1))){
            return true;
        }
        return false;
    }

    /**
     * Does nothing when the package has no launcher activity. A failure to start is only logged.
     */
    public static void toApp(final Context position1, String position2){
        Intent intent = null;
        intent = getLaunchIntent(position1, position2);
        if (intent != null){
            try {
                position1.startActivity(intent);
            }catch (Exception exception){
                exception.printStackTrace();
            }
        }
    }
}
