/*
 * Turns an outgoing intent action, plus an optional URL and bundle, into a CMyTransObj for
 * DataTransactor to send. For most actions mUrl is set to the action itself. A bundle is attached
 * only for the user info, locale, widget and data-send actions, and the data-send action uses the
 * caller's url as mUrl instead.
 */
package com.normezo.watch.hmwatchmanager.bt_connect;

import android.os.Bundle;
import android.util.Log;

import com.normezo.watch.datatrans.CMyTransObj;

public class DataPackingManager {

    public static final String ACTION_REQUEST_STATUS = "com.normezo.watch.reqstatu";
    public static final String ACTION_NORMEZO_DATASEND = "com.normezo.watch.datasend";
    public static final String ACTION_APPS_RECEIVER = "android.intent.action.APPReceiver";
    public static final String ACTION_UPDATE_USER_INFO = "com.normezo.watch.userinfo";
    public static final String ACTION_SET_LOCALE = "com.normezo.watch.setlocale";

    /**
     * Returns null only for ACTION_NORMEZO_DATASEND with a null bundle. An unrecognised action
     * yields an object whose fields stay as CMyTransObj's constructor left them. intentAction must
     * be non-null, since switching on a null String throws NullPointerException.
     */
    public static CMyTransObj packing(String intentAction, String url, Bundle data){
        CMyTransObj obj = new CMyTransObj();
        switch (intentAction) {
            case ACTION_REQUEST_STATUS:
                obj.mUrl = intentAction;
                break;
            case ACTION_UPDATE_USER_INFO:
                obj.mUrl = intentAction;
                obj.mBundle = data;
                break;
            case ACTION_SET_LOCALE:
                obj.mUrl = intentAction;
                obj.mBundle = data;
                break;
            case ACTION_NORMEZO_DATASEND:
                if (null == intentAction || null == data) {
                    return null;
                } else if (data.containsKey("packagename") && data.containsKey("servicename")) {
                    Log.w("jdoe",intentAction + " " + data.getString("packagename")+" "+data.getString("servicename"));
                }

                // Here the url argument, not the action, becomes mUrl, so
                // BGService_msg.queryWatchApp sends with mUrl set to ACTION_APPS_RECEIVER.
                obj.mUrl = url;
                obj.mBundle = data;
                break;
            // The notification test actions carry no bundle, and data is ignored for them.
            case "com.normezo.notification.test.lowbattery":
            case "com.normezo.notification.test.sittoolong":
            case "com.normezo.notification.test.reachgoal":
            case "com.normezo.notification.test.getmedal":
            case "com.normezo.notification.test.schedulereminder":
            case "com.normezo.notification.test.weather":
                obj.mUrl = intentAction;
                break;
            case "com.normezo.watch.companion.transport.Widget":
                obj.mUrl = intentAction;
                obj.mBundle = data;
                break;

        }

        return obj;
    }
}
