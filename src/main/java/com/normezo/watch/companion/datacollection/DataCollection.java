/*
 * Building an instance starts a background HandlerThread, connects the transport service for the
 * channel, and registers a DataCollectionReceiver that is built with this instance and the
 * context. handleItem accepts only the ubcdata action. It gunzips the byte payload, parses it as
 * JSON and sends one Analytics event per non-empty record. Each event carries the record's pms
 * entries plus the batch-level rom and uuid_source values and the record's timestamp and version.
 */
package com.normezo.watch.companion.datacollection;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.transport.httpsupport.Utils;
import com.normezo.watch.util.Analytics;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DataCollectionReceiver;

/**
 * Receives usage-statistics batches from the watch on the "com.normezo.watch.wearubc" transport
 * channel and turns each record into an analytics event.
 */
public class DataCollection {

    public static final String TAG = "DataCollections";
    public static final boolean DEBUG = true;
    public Context context;
    /**
     * Background thread whose looper backs handler. It is created and started in doInit.
     */
    public HandlerThread handlerThread;
    public WearDataReceiver dataReceiver;
    public Handler handler;


    public DataCollection(Context context) {
        this.context = context;
        // Initialisation runs in the constructor, so the listener is registered as soon as the
        // object exists.
        doInit();
    }

    // 解析手表发来的统计数据，逐条上报
    public final void handleItem(TransportDataItem item) {
        String action = item.getAction();
        android.util.Log.i(TAG, action + "    " + android.os.Process.myPid() + " " + "deviceinfo ");
        // Other actions and empty bundles are ignored without logging.
        if (!TextUtils.equals(action, "com.normezo.watch.action.ubcdata") || item.getData().size() == 0) {
            return;
        }
        byte[] data = item.getData().getByteArray("data");
        // The payload arrives gzipped. A null result from unGZip ends handling silently.
        data = Utils.BytesZipUtil.unGZip(data);
        if (data == null) {
            return;
        }
        // Decodes with the platform default charset.
        String str = new String(data);
        try {
            // Any missing key throws JSONException, caught below. This abandons the rest of the
            // batch, including records after the faulty one.
            JSONObject jsonObject = new JSONObject(str);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            String romString = jsonObject.getString("rom");
            String uuid = jsonObject.getString("uuid_source");
            if (DEBUG) {
                android.util.Log.d(TAG, "romString :" + romString + "  uuid:source " + uuid);
            }
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                // Each array entry is read as a string and parsed again. Empty objects are
                // skipped.
                JSONObject object = new JSONObject(jsonArray.getString(i));
                if (object.length() == 0) {
                    continue;
                }
                String eid = object.getString("eid");
                String timestamp = object.getString("stmp");
                String version = object.getString("ver");
                JSONObject js = object.getJSONObject("pms");
                Iterator<String> it = js.keys();
                String key;
                // The fixed fields go in first and the pms entries after them, so a pms key named
                // "ver" or "rom" replaces the fixed value. For example, pms {"ver":"2"} in a
                // record with ver "1" sends "2".
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("timestamp", timestamp);
                hashMap.put("ver", version);
                hashMap.put("rom", romString);
                hashMap.put("uuid_source",uuid);
                while (it.hasNext()) {
                    key = it.next();
                    if (js != null) {
                        hashMap.put(key, js.getString(key));
                    }
                }
                android.util.Log.i(TAG,"hashmap :"+hashMap);
                // The record's eid becomes the event name.
                Analytics.event(context, eid, hashMap);
            }

        } catch (JSONException e) {
            if (DEBUG) {
                android.util.Log.d(TAG, "exception" + " : " + e.toString());
            }
        }
    }

    public void doInit() {
        handlerThread = new HandlerThread("stats-thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        Transporter transporter = Transporter.get(context, "com.normezo.watch.wearubc");
        transporter.connectTransportService();
        initDataListener();
    }

    public void initDataListener() {
        // Removes the previous receiver first, so calling this again leaves only one listener from
        // this instance on the channel.
        if (dataReceiver != null) {
            Transporter.get(context, "com.normezo.watch.wearubc").removeDataListener(dataReceiver);
        }
        dataReceiver = new DataCollectionReceiver(this, context);
        Transporter.get(context, "com.normezo.watch.wearubc").addDataListener(dataReceiver);
    }

    /**
     * DataCollection's listener on the "com.normezo.watch.wearubc" module.
     */
    public interface WearDataReceiver extends Transporter.DataListener {
    }
}
