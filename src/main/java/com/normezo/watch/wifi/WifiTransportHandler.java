/*
 * Builds and unpacks the messages of a Wi-Fi setup and ROM update exchange between nodes. Each
 * Build method creates a TransportDataItem addressed to a node id, fills a new DataBundle with at
 * most one value under a key constant, attaches it with setData and tags it with one action
 * string. The handler methods do the reverse for a received item, reading the value under the
 * matching key from getData(). Sender and receiver must agree on both action and key: an item from
 * BuildSendPasswordHandler, for example, is read by OnSendPasswordHandler under PASSWORD_VALUE.
 */
package com.normezo.watch.wifi;

import android.util.Log;

import com.normezo.watch.ota.cloud.RomInfo;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.TransportDataItem;

public class WifiTransportHandler {

    public static final String TAG = "WifiHandler";
    /**
     * Each action is attached by exactly one Build method below, and the item carries the string
     * value, not the constant name, so ACTION_ADD_WIFI travels as "add_wifi_ssid".
     */
    public static final String ACTION_SEND_SSID = "send_ssid";
    public static final String ACTION_SEND_PASSWORD = "send_password";
    public static final String ACTION_WATCH_START_RECOVERY = "watch_start_recovery";
    public static final String ACTION_UPDATE_WIFI_STATE = "update_wifi_state";
    public static final String ACTION_SEND_ROM_INFO = "send_rom_info";
    public static final String ACTION_CHECK_UPDATE = "check_update";
    public static final String ACTION_SEND_RESULT = "send_result";
    public static final String ACTION_ADD_WIFI = "add_wifi_ssid";
    public static final String ACTION_ADD_EAP_WIFI = "add_wifi_eap";
    public static final String ACTION_PHONE_WIFI_DISCONNECT = "phone_wifi_disconnect";
    public static final String ACTION_CANCEL_WIFI_PASSWORD = "cancel_wifi_password";
    public static final String ACTION_CANCEL_WIFI_ADD = "cancel_wifi_add";
    public static final String ACTION_CANCEL_SLIENT_UPDATE = "cancel_slient_update";
    public static final String ACTION_SEND_WIFI_INFO = "send_wifi_info";

    /**
     * SSID_VALUE has two uses: it holds a WifiInfo parcelable for ACTION_SEND_SSID and a plain
     * string for ACTION_ADD_EAP_WIFI, so the reader must pick the getter that matches the action.
     */
    public static final String RESULT_VALUE = "result_value";
    public static final String ROM_VALUE = "rom_value";
    public static final String WIFI_TIPS = "wifi_tips";
    public static final String SSID_VALUE = "ssid_value";
    /**
     * Result codes for the RESULT_VALUE entry written by BuildSendResultItem.
     */
    public static final int RESULT_NONE = 0;
    public static final int RESULT_PASSWORD_ERROR = 1;
    public static final int RESULT_CONNECT_SUCCESS = 2;
    public static final int RESULT_CONNECT_FAILED = 3;
    public static final String PASSWORD_VALUE = "password_value";
    public static final String WIFI_TYPE_INFO = "wifi_type_info";


    /**
     * Returns the WifiInfo stored under SSID_VALUE; items built by BuildSendSsidHandler carry an
     * empty password in it.
     */
    public static WifiInfo OnSendSsidHandler(TransportDataItem item) {
        return item.getData().getParcelable(SSID_VALUE);
    }

    public static WifiInfo OnSendPasswordHandler(TransportDataItem item) {
        return item.getData().getParcelable(PASSWORD_VALUE);
    }

    /**
     * A missing ROM_VALUE entry is logged and null is still returned, so callers must handle null.
     */
    public static RomInfo onSendRomInfoHandler(TransportDataItem item) {
        RomInfo romInfo = item.getData().getParcelable(ROM_VALUE);
        if (romInfo != null) {
            return romInfo;
        }
        Log.d(TAG, "receive ROM info : null ");

        return romInfo;
    }

    public static String onUpdateWifiInfoHandler(TransportDataItem item) {
        String wifiTips = item.getData().getString(WIFI_TIPS);
        Log.d(TAG, "wifi  tips : " + wifiTips);
        return wifiTips;
    }

    /**
     * Reads SSID_VALUE as a string, which matches BuildAddEapWifi but not the WifiInfo that
     * BuildSendSsidHandler stores under the same key.
     */
    public static String onAddEapWifi(TransportDataItem item) {
        String eapWifiName = item.getData().getString(SSID_VALUE);
        Log.i(TAG, "EAP wifi ssid : " + eapWifiName);
        return eapWifiName;
    }

    /**
     * Returns the int stored by BuildSendResultItem, which the RESULT_ constants number from 0 to
     * 3.
     */
    public static int OnSendResultHandler(TransportDataItem item) {
        return item.getData().getInt(RESULT_VALUE);
    }

    public static WifiTypeInfo OnSendWifiTypeInfo(TransportDataItem item) {
        return item.getData().getParcelable(WIFI_TYPE_INFO);
    }

    public static TransportDataItem BuildCheckUpdate(String nodeId) {
        TransportDataItem data = new TransportDataItem(nodeId);
        // An empty DataBundle is attached even though nothing is sent, as in the other builders
        // that have no payload.
        data.setData(new DataBundle());
        data.addAction(ACTION_CHECK_UPDATE);
        return data;
    }

    public static TransportDataItem BuildSendResultItem(String nodeId, int value) {
        TransportDataItem data = new TransportDataItem(nodeId);
        DataBundle bundle = new DataBundle();
        bundle.putInt(RESULT_VALUE, value);
        data.setData(bundle);
        data.addAction(ACTION_SEND_RESULT);
        return data;
    }

    public static TransportDataItem BuildSendRomInfo(String nodeId, RomInfo romInfo) {
        TransportDataItem data = new TransportDataItem(nodeId);
        DataBundle bundle = new DataBundle();
        bundle.putParcelable(ROM_VALUE, romInfo);
        data.setData(bundle);
        data.addAction(ACTION_SEND_ROM_INFO);
        return data;
    }

    public static TransportDataItem BuildWatchStartRecovery(String nodeId) {
        TransportDataItem data = new TransportDataItem(nodeId);
        data.setData(new DataBundle());
        data.addAction(ACTION_WATCH_START_RECOVERY);
        return data;
    }

    public static TransportDataItem BuildUpdateWifiInfo(String nodeId, String tips) {
        TransportDataItem data = new TransportDataItem(nodeId);
        DataBundle bundle = new DataBundle();
        bundle.putString(WIFI_TIPS, tips);
        data.setData(bundle);
        data.addAction(ACTION_UPDATE_WIFI_STATE);
        return data;
    }

    public static TransportDataItem BuildSendSsidHandler(String nodeId, String ssid) {
        TransportDataItem data = new TransportDataItem(nodeId);
        // Wraps the name in a WifiInfo with an empty password, so the name travels as a parcelable
        // under SSID_VALUE.
        WifiInfo wifiInfo = new WifiInfo(ssid, "");
        DataBundle bundle = new DataBundle();
        bundle.putParcelable(SSID_VALUE, wifiInfo);
        data.setData(bundle);
        data.addAction(ACTION_SEND_SSID);
        return data;
    }

    /**
     * Sends the whole WifiTypeInfo, including its password and EAP fields, tagged with
     * ACTION_SEND_WIFI_INFO.
     */
    public static TransportDataItem BuildSendWifiTypeInfo(String nodeId, WifiTypeInfo wifiTypeInfo) {
        TransportDataItem data = new TransportDataItem(nodeId);
        DataBundle bundle = new DataBundle();
        bundle.putParcelable(WIFI_TYPE_INFO, wifiTypeInfo);
        data.setData(bundle);
        data.addAction(ACTION_SEND_WIFI_INFO);
        return data;
    }

    public static TransportDataItem BuildAddWifi(String nodeId) {
        TransportDataItem data = new TransportDataItem(nodeId);
        data.setData(new DataBundle());
        data.addAction(ACTION_ADD_WIFI);
        return data;
    }


    /**
     * Name and password travel together in one WifiInfo under PASSWORD_VALUE, and the WifiInfo
     * constructor turns a null password into an empty one.
     */
    public static TransportDataItem BuildSendPasswordHandler(String nodeId, String ssid, String password) {
        TransportDataItem data = new TransportDataItem(nodeId);
        WifiInfo wifiInfo = new WifiInfo(ssid, password);
        DataBundle bundle = new DataBundle();
        bundle.putParcelable(PASSWORD_VALUE, wifiInfo);
        data.setData(bundle);
        data.addAction(ACTION_SEND_PASSWORD);
        return data;
    }

    /**
     * Unlike BuildSendSsidHandler, this puts the name under SSID_VALUE as a plain string.
     */
    public static TransportDataItem BuildAddEapWifi(String nodeId, String ssid) {
        TransportDataItem data = new TransportDataItem(nodeId);
        DataBundle bundle = new DataBundle();
        bundle.putString(SSID_VALUE, ssid);
        data.setData(bundle);
        data.addAction(ACTION_ADD_EAP_WIFI);
        return data;
    }

    public static TransportDataItem BuildPhoneWifiDisconnect(String nodeId) {
        TransportDataItem data = new TransportDataItem(nodeId);
        data.setData(new DataBundle());
        data.addAction(ACTION_PHONE_WIFI_DISCONNECT);
        return data;
    }

    public static TransportDataItem BuildCancelWifiPassword(String nodeId) {
        TransportDataItem data = new TransportDataItem(nodeId);
        data.setData(new DataBundle());
        data.addAction(ACTION_CANCEL_WIFI_PASSWORD);
        return data;
    }

    public static TransportDataItem BuildCancelSlientUpdate(String nodeId) {
        TransportDataItem data = new TransportDataItem(nodeId);
        data.setData(new DataBundle());
        data.addAction(ACTION_CANCEL_SLIENT_UPDATE);
        return data;
    }

    public static TransportDataItem BuildCancelWifiItemAdd(String nodeId) {
        TransportDataItem data = new TransportDataItem(nodeId);
        data.setData(new DataBundle());
        data.addAction(ACTION_CANCEL_WIFI_ADD);
        return data;
    }
}
