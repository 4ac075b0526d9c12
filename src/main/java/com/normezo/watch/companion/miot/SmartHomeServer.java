/*
 * Keeps per-watch MIOT records (uid, token, session id) keyed by MAC address, in a concurrent map
 * backed by the miot_infos SharedPreferences, and fetches tokens and posts bindings through
 * CloudClient. init creates the single instance. Its constructor connects a Transporter on the
 * smarthome channel, starts a HandlerThread and posts message 102 to WorkHandler. Later work goes
 * to that handler as messages: 101 for incoming SMARTHOME_INFO data, 103 after a token refresh,
 * 104 when a token is missing. requestMiotToken and miotPostBind wait on synchronous network
 * requests, so they need to run off the main thread. currentMac selects which watch the
 * no-argument getters read.
 */
package com.normezo.watch.companion.miot;

import android.content.Context;
import android.os.HandlerThread;

import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.companion.cloud.CloudClient;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能硬件业务实现。
 */
public class SmartHomeServer implements Transporter.DataListener {

    /**
     * Singleton created by init(). get() returns null until then and after release().
     */
    public static final String TAG = "SmartHomeServer";


    public static SmartHomeServer instance;

    public static String getTag() {
        return TAG;
    }

    public static SmartHomeServer get() {
        return instance;
    }

    /**
     * Later calls keep the first instance and ignore the new context.
     */
    public static void init(Context context) {
        if (SmartHomeServer.instance == null) {
            SmartHomeServer.instance = new SmartHomeServer(context);
        }
    }

    /**
     * Stops the worker and transport before dropping the instance; a later init builds a fresh one
     * with a new thread.
     */
    public static void release() {
        if (SmartHomeServer.instance != null) {
            SmartHomeServer.instance.shutdownWorker();
            SmartHomeServer.instance = null;
        }
    }

    public Context context;
    public Transporter transporter;
    public HandlerThread workThread;
    public WorkHandler workHandler;

    // 当前使用的手表mac
    public String currentMac;


    // miot信息
    public ConcurrentHashMap<String, MiotInfo> infoByMac = new ConcurrentHashMap<>();


    /**
     * The transporter is connected and this listener added before the worker thread exists. The
     * handler is bound to the new thread's looper, so every message below runs on
     * SmartHomeServer-Work.
     */
    public SmartHomeServer(Context context) {
        this.context = context;


        this.initTransporter();

        workThread = new HandlerThread("SmartHomeServer-Work");
        workThread.start();
        workHandler = new WorkHandler(this, workThread.getLooper());

        // Message 102 is the first one queued on the new worker.
        workHandler.sendEmptyMessage(102);
    }


    /**
     * Returns the cached token unless force is set. An unknown MAC returns null with no request.
     * On success it stores token, expire and session id in the record and posts 103 with the MAC.
     * A non-2xx response, bad JSON or an IOException all give null.
     */
    public final String requestMiotToken(String mac, boolean force) {

        Log.d(TAG, "requestMiotToken mac: " + mac + " forced " + force);

        MiotInfo info = infoByMac.get(mac);
        if (info != null) {
            if (!force && (MiotInfo.getToken(info) != null)) {
                return MiotInfo.getToken(info);
            }
        } else {
            Log.e(TAG, "  MIOT Token Request Failed! Device is not registered.");
            return null;
        }

        Map<String, String> params = new HashMap<>();
        params.put("macAddress", mac);

        Request request = CloudClient.newGet(Cloud.urlMiotGetToken(), params);
        try {

            Response response = CloudClient.doRequest(context, request);
            String bodyString = CloudClient.responseBodyString(response);

            if (!response.isSuccessful()) {
                Log.e(TAG, "  MIOT Token Request Failed! " + response.code() + " msg: " + bodyString);
                return null;
            }

            Log.d(TAG, "  MIOT Token Request Successed!");
            try {
                JSONObject responseObject = new JSONObject(bodyString);
                // optString yields an empty string for a missing key, so an absent token is stored
                // as "" rather than null.
                String miotToken = responseObject.optString("token");
                String miotExpire = responseObject.optString("expire");
                String miotSessionId = responseObject.optString("sessionId");

                Log.d(TAG, "  Decode miotToken expire: " + miotExpire);

                MiotInfo.updateToken(info, miotToken, miotExpire, miotSessionId);
                workHandler.obtainMessage(103, mac).sendToTarget();
                return miotToken;
            } catch (JSONException e) {
                Log.e(TAG, "  MIOT Token Decode Failed!", e);
            }

        } catch (IOException e) {
            Log.e(TAG, "  MIOT Token Request Failed!", e);
        }

        return null;
    }

    /**
     * Writes memory first, then disk, keyed by MAC. The value is info.toString(), which
     * loadSavedInfos parses back with MiotInfo.fromString; commit() writes synchronously on the
     * calling thread.
     */
    public final void saveMiotInfo(MiotInfo info) {
        if (info == null) {
            return;
        }

        Log.d(TAG, "saveMiotInfo " + info);

        // memory
        infoByMac.put(MiotInfo.getMac(info), info);
        // disk
        context.getSharedPreferences("miot_infos", Context.MODE_PRIVATE)
                .edit()
                .putString(MiotInfo.getMac(info), info.toString())
                .commit();
    }

    public final void onSmartHomeInfo(String action, DataBundle data) {
        if ("com.normezo.watch.action.SMARTHOME_INFO".equals(action)) {
            // Any other action is dropped; matching data goes to the worker as message 101.
            workHandler.obtainMessage(101, data).sendToTarget();
        }
    }


    /**
     * Returns true only for a 2xx response; a non-2xx response or an IOException gives false.
     */
    public final boolean miotPostBind(String mac, String miotUid, String miotDid) {
        Log.d(TAG, "miotPostBind. mac: " + mac + " uid:" + miotUid + " did:" + miotDid);

        JSONObject jsonObject = new JSONObject();
        try {
            // putOpt skips null values, so a null uid, did or MAC is left out of the body instead
            // of throwing.
            jsonObject.putOpt("uid", miotUid);
            jsonObject.putOpt("did", miotDid);
            jsonObject.putOpt("macAddress", mac);
        } catch (JSONException e) {
            // shouldn't happened
        }

        Request request = CloudClient.newPost(Cloud.urlMiotPostBind(), "application/json; charset=utf-8", jsonObject.toString());
        try {
            Response response = CloudClient.doRequest(context, request);
            String bodyString = CloudClient.responseBodyString(response);

            if (!response.isSuccessful()) {
                Log.e(TAG, "  MIOT Bind Failed! " + response.code() + " msg: " + bodyString);
                return false;
            } else {
                Log.d(TAG, "  MIOT Bind Successed! " + response.code());
                return true;
            }
        } catch (IOException e) {
            Log.e(TAG, "  MIOT Bind Failed!", e);
        }
        return false;
    }

    public final void initTransporter() {
        // Uses the smarthome channel name; this object receives its data through onDataReceived.
        transporter = Transporter.get(context, "com.normezo.smarthome");
        transporter.connectTransportService();
        transporter.addDataListener(this);
    }

    // 获取现有绑定miot信息
    public final void loadSavedInfos() {
        Log.d(TAG, "loadSavedInfos.");

        // Iterates every saved entry. getAll gives no defined order, so which record becomes
        // currentMac can differ between runs.
        Map<String, ?> all = context.getSharedPreferences("miot_infos", Context.MODE_PRIVATE).getAll();
        Set<? extends Map.Entry<String, ?>> entries = all.entrySet();
        for (Map.Entry<String, ?> entry : entries) {

            if (entry.getValue() != null) {

                MiotInfo info = MiotInfo.fromString((String) entry.getValue());

                Log.d(TAG, "  load info: " + info);

                if (info != null) {
                    infoByMac.put(MiotInfo.getMac(info), info);
                    // Only the first parsed record sets currentMac; later ones never replace it.
                    if (currentMac == null) {
                        // 以第一个加载的信息作为当前手表
                        currentMac = MiotInfo.getMac(info);
                    }
                    if (MiotInfo.getToken(info) == null) {
                        // A record saved without a token queues message 104 for its MAC.
                        workHandler.obtainMessage(104, MiotInfo.getMac(info)).sendToTarget();
                    }
                }
            }
        }
    }

    /**
     * Disconnects first, then removes all pending worker messages before quitSafely, so no queued
     * work runs after shutdown. workHandler stays set while workThread is cleared.
     */
    public final void shutdownWorker() {
        disconnectTransport();

        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }

        if (workThread != null) {
            workThread.getLooper().quitSafely();
            workThread = null;
        }
    }

    public final void disconnectTransport() {
        transporter.disconnectTransportService();
    }

    // 供外部使用接口 -------------------------
    public String getMiotSessionId() {
        // Reads from currentMac, which is null until a record has been loaded, and then returns
        // null.
        return this.getMiotSessionId(currentMac);
    }

    public String getMiotSessionId(String mac) {
        if (mac != null) {
            MiotInfo info = infoByMac.get(mac);
            if(info != null){
                return MiotInfo.getSessionId(info);
            }
        }
        return null;
    }

    public String getMiotToken() {
        return this.getMiotToken(currentMac);
    }

    /**
     * A cached token is returned at once. A known MAC without one queues message 104 and returns
     * null, so the caller gets a token only on a later call. An unknown or null MAC simply returns
     * null.
     */
    public String getMiotToken(String mac) {

        if (mac != null) {
            MiotInfo info = infoByMac.get(mac);
            if (info != null) {
                String miotToken = MiotInfo.getToken(info);
                if (miotToken != null) {
                    return miotToken;
                }
                workHandler.obtainMessage(104, mac).sendToTarget();
            }
        }
        return null;
    }

    public String getMiotUid() {
        return this.getMiotUid(currentMac);
    }

    public String getMiotUid(String mac) {
        if (mac != null) {
            MiotInfo info = infoByMac.get(mac);
            if(info != null ){
                return MiotInfo.getUid(info);
            }
        }
        return null;
    }

    @Override
    public void onDataReceived(TransportDataItem item) {
        String action = item.getAction();
        DataBundle data = item.getData();
        try {
            onSmartHomeInfo(action, data);
        }catch (Exception e){
            // ignored
        }
    }
}
