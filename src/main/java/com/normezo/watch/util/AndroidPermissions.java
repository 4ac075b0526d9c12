/*
 * Wraps Android runtime permission checks and requests so that callers can pass single names or
 * arrays without handling API levels. Below Android M every permission counts as granted and
 * request does nothing. From M on, checks go through ContextCompat, and request filters the list
 * through getNotGranted so that only missing permissions reach the system dialog. Contacts and SMS
 * access are also probed by querying their content providers, with failures logged instead of
 * thrown.
 */
package com.normezo.watch.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AndroidPermissions {

    /**
     * Below API 23 permissions are granted at install time, so the other methods treat a true
     * result here as all granted.
     */
    public static boolean isPreMarshmallow(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.d("Util-AndroidPermissions", "CurrentSDK : " + Build.VERSION.SDK_INT);
            return true;
        }
        return false;
    }

    public static boolean checkGranted(Context context, @NonNull String permission) {
        if (isPreMarshmallow()) return true;
        boolean check = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        Log.d("Util-AndroidPermissions", "[" + permission + "] granted : " + check);

        return check;
    }

    /**
     * Stops at the first missing permission, and an empty array gives true.
     */
    public static boolean checkGranted( Context context, @NonNull String[] permission) {
        for (String perm : permission) {
            if (!checkGranted(context, perm)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the app asked before and the user denied without choosing not to be asked again;
     * this says nothing about whether the permission is granted now.
     */
    public static boolean checkShowRequestTip(Activity activity, @NonNull String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Tests access by running a one-row name query. Any exception counts as not granted, while a
     * null cursor still counts as granted.
     */
    public static boolean checkReadContacts(@NonNull Context context) {
        // 检查是否授权联系人信息访问权限
        boolean check = true;
        try {
            Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null,
                    ContactsContract.Contacts.DISPLAY_NAME + " ASC" + " LIMIT 1");
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            check = false;
            Log.w("Util-AndroidPermissions", "ReadContactsErr", e);
        }
        Log.d("Util-AndroidPermissions", "Check ReadContacts : " + check);

        return check;
    }

    /**
     * 检测SMS访问权限
     */
    public static void checkReadSms(@NonNull Activity activity) {
        // 检查是否授权短信访问权限
        Cursor cursor;
        // The outcome is only logged and nothing is returned, so the query serves only as an
        // access probe.
        try {
            cursor = activity.getContentResolver().query(Uri.parse("content://sms/"), null, null, null, null);
        } catch (Exception e) {
            Log.w("Util-AndroidPermissions", "ReadSmsErr", e);
            return;
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    public static String[] getNotGranted( Context context, @NonNull String[] permissions) {
        List<String> notGranted = new ArrayList<>();
        for (String permission : permissions) {
            if (!checkGranted(context, permission)) {
                notGranted.add(permission);
            }
        }
        // Returns an empty array instead of null when everything is granted, which request relies
        // on in its length check.
        String[] result = new String[0];
        if (notGranted.size() > 0) {
            result = notGranted.toArray(new String[notGranted.size()]);
        }
        return result;
    }

    public static String[] getShowRequestTip(Activity activity, String[] permissions) {
        String[] result = new String[0];
        // Before M there is no rationale to show, so an empty array is returned without asking
        // ActivityCompat.
        if (isPreMarshmallow()) return result;

        List<String> showTip = new ArrayList<>();
        for (String permission : permissions) {
            if (checkShowRequestTip(activity, permission)) {
                showTip.add(permission);
            }
        }
        if (showTip.size() > 0) {
            result = showTip.toArray(new String[showTip.size()]);

            Log.d("Util-AndroidPermissions", "ShowRequestTip : " + Arrays.toString(result));
        }
        return result;
    }

    /**
     * The overloads without a code use request code 0 in the result callback.
     */
    public static void request(Activity context, @NonNull String[] permissions) {
        request(context, permissions, 0);
    }


    public static void request(Activity context,
                               @NonNull String permission, int requestCode) {
        request(context, new String[]{permission}, requestCode);
    }


    public static void request(Activity context,
                               @NonNull String permission) {
        request(context, new String[]{permission}, 0);
    }


    public static void request(Activity context,
                               @NonNull String[] permissions, int requestCode) {

        if (isPreMarshmallow()) return;

        String[] permFilter = getNotGranted(context, permissions);
        // If everything is already granted, no request is made and onRequestPermissionsResult is
        // not called for this code.
        if (permFilter.length > 0) {
            Log.d("Util-AndroidPermissions", "Request : " + Arrays.toString(permFilter));
            ActivityCompat.requestPermissions(context, permFilter, requestCode);
        } else {
            Log.d("Util-AndroidPermissions", "Request None!!");
        }
    }

    /**
     * Uses the platform Fragment, whose getContext and requestPermissions need API 23; the pre-M
     * return above keeps older devices from reaching them.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void request(Fragment fragment,
                               @NonNull String[] permissions, int requestCode) {
        if (isPreMarshmallow()) return;

        String[] permFilter = getNotGranted(fragment.getContext(), permissions);
        if (permFilter.length > 0) {
            Log.d("Util-AndroidPermissions", "Request : " + Arrays.toString(permFilter));
            fragment.requestPermissions(permFilter, requestCode);
        } else {
            Log.d("Util-AndroidPermissions", "Request None!!");
        }
    }

    public static void requestReadSmsPermission(@NonNull Activity activity) {
        // request returns before the user answers, so the SMS probe is handed to Rx.delayIo
        // instead of being run right away.
        AndroidPermissions.request(activity, Manifest.permission.READ_SMS);

        // 延迟 1 秒后补充检测短信访问权限
        Rx.delayIo(() -> AndroidPermissions.checkReadSms(activity), 1L, TimeUnit.SECONDS);

    }

}
