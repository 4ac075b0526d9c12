/*
 * Owns one shared instance tied to a single transport module. init binds it to the application
 * context and registers it as a data listener. sync then sends a request and waits up to
 * TIMEOUT_SECONDS for onDataReceived to file the answer in the arrived map. It parses that answer
 * with Gson into the bean class for the type and saves the rows in one ActiveAndroid transaction.
 * The arrived map is the only state that onDataReceived and a waiting sync call share.
 */
package com.normezo.watch.dataflow.sync;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.query.Delete;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.normezo.watch.dataflow.event.SportHistoryUpdatedEvent;
import com.normezo.watch.dataflow.model.firstbeat.bean.SportLoadDataItem;
import com.normezo.watch.dataflow.model.health.bean.HealthDataItem;
import com.normezo.watch.dataflow.model.sport.bean.SportSummary;
import com.normezo.watch.dataflow.sync.bean.DataType;
import com.normezo.watch.model.BaseModelManager;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.DoLooper;
import com.normezo.watch.util.Log;
import com.normezo.watch.util.RxBus;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Pulls the watch's stored health and sport data over one transport module: asks with
 * "&lt;module&gt;.RequestData" {"DataType": name}, the watch answers "&lt;module&gt;.Data"
 * {"DataType", "Data": JSON array of the type's rows}, which are stored in one transaction: a
 * sport row's totals are taken from its source fields, a health day the watch sends again takes
 * the place of the stored one.
 */
public class SyncWatchDataHelper implements Transporter.DataListener {
    public static final String KEY_DATA_TYPE = "DataType";
    public static final String KEY_DATA = "Data";
    public static final int TIMEOUT_SECONDS = 30;

    /**
     * The shared instance that getHelper returns, fixed to one module name.
     */
    public static final SyncWatchDataHelper helper = new SyncWatchDataHelper("com.normezo.watch.companion.syncdata");

    public final String module;
    /**
     * Holds the latest unconsumed JSON for each type. It is a ConcurrentHashMap because
     * onDataReceived writes to it while sync polls it and removes entries.
     */
    public Map<DataType, String> arrived = new ConcurrentHashMap<>();
    public final BaseModelManager<Model> manager = new BaseModelManager<Model>() {
    };
    public Context context;
    public Transporter transporter;

    public SyncWatchDataHelper(String module) {
        this.module = module;
    }

    public static SyncWatchDataHelper getHelper() {
        return helper;
    }

    /**
     * Rebinds only on the first call or when a different application context is given, and
     * replaces the map at that point so that answers filed earlier are dropped.
     */
    public synchronized void init(Context context) {
        if (transporter == null || this.context != context.getApplicationContext()) {
            this.context = context.getApplicationContext();
            arrived = new ConcurrentHashMap<>();
            transporter = Transporter.get(this.context, module);
            transporter.addDataListener(this);
            transporter.connectTransportService();
        }
    }

    public void requestSyncDataStart() {
        // Passing no bundle makes Transporter send an empty one, and the request is queued there
        // if the service is not yet connected.
        transporter.send(module + ".RequestSyncDataStart");
    }

    public static Class<? extends Model> beanOf(DataType type) {
        switch (type) {
            case HEALTH:
                return HealthDataItem.class;
            case SPORT:
                return SportSummary.class;
            // FIRST_BEAT, and any constant not listed above, maps to SportLoadDataItem.
            default:
                return SportLoadDataItem.class;
        }
    }

    /**
     * Blocks the caller until the answer arrives or the wait ends. Returns false when there is no
     * answer, when the data cannot be parsed, or when the save fails, and returns true only after
     * the commit.
     */
    public boolean sync(final DataType type) {
        // The anonymous check below needs an effectively final variable, and this copy also fixes
        // the map that this call waits on.
        final Map<DataType, String> arrived = this.arrived;
        // Drops any answer left over from an earlier call, so that only one arriving after this
        // point can end the wait.
        arrived.remove(type);
        DataBundle bundle = new DataBundle();
        bundle.putString(KEY_DATA_TYPE, type.name());
        transporter.send(module + ".RequestData", bundle);
        boolean received = DoLooper.doLoop(new DoLooper.Function<DoLooper.Result>() {
            @Override
            public DoLooper.Result apply() {
                DoLooper.Result result = new DoLooper.Result();
                // finish and success are set together, so the check ends only once the JSON for
                // this type is present.
                result.finish = result.success = arrived.containsKey(type);
                return result;
            }
        }, TIMEOUT_SECONDS);
        if (!received) {
            Log.w(module, "Sync " + type + " : no answer");
            return false;
        }
        List<Model> rows;
        try {
            // remove() consumes the answer. A missing Data field was filed as "[]", which parses
            // to an empty list and gives zero rows.
            rows = new Gson().fromJson(arrived.remove(type), TypeToken.getParameterized(List.class, beanOf(type)).getType());
        } catch (JsonParseException e) {
            Log.w(module, "Sync " + type + " : bad data", e);
            return false;
        }
        boolean success;
        ActiveAndroid.beginTransaction();
        try {
            for (Model row : rows) {
                if (type == DataType.SPORT) {
                    SportSummary summary = (SportSummary) row;
                    // Example: a sourceDistance of 1234.5 rounds half up to 1235 for dis, and the
                    // three totals below are rounded the same way.
                    summary.setDis(Math.round(summary.sourceDistance));
                    summary.setCal(Math.round(summary.sourceCalorie));
                    summary.setAvgHr(Math.round(summary.sourceAvgHR));
                    summary.setAvgFrequency(Math.round(summary.sourceAvgFrequency));
                } else if (type == DataType.HEALTH) {
                    HealthDataItem item = (HealthDataItem) row;
                    // Deleting the stored row with the same date and did inside the transaction
                    // lets the new row take its place. If the save fails, the rollback brings the
                    // deleted row back.
                    new Delete().from(HealthDataItem.class).where("date = ? AND did = ?", item.date, item.deviceId).execute();
                }
            }
            success = manager.save(rows);
            if (success) {
                // Without this mark, endTransaction rolls back every delete and insert made above.
                ActiveAndroid.setTransactionSuccessful();
            }
        } finally {
            // Runs even when a cast or the save throws, so the transaction is never left open.
            ActiveAndroid.endTransaction();
        }
        // Posted only after the commit, flagged as an update that came from the watch.
        if (success && type == DataType.SPORT) {
            RxBus.get().post(new SportHistoryUpdatedEvent(true));
        }
        return success;
    }

    @Override
    public void onDataReceived(TransportDataItem item) {
        DataBundle data = item.getData();
        // Ignores other actions, a missing bundle and a missing type. A later answer for a type
        // overwrites one that has not yet been consumed.
        if ((module + ".Data").equals(item.getAction()) && data != null && data.getString(KEY_DATA_TYPE) != null) {
            String json = data.getString(KEY_DATA);
            arrived.put(DataType.valueOf(data.getString(KEY_DATA_TYPE)), json == null ? "[]" : json);
        }
    }
}
