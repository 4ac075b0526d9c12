/*
 * Sends user-settings key/value pairs to the cloud. The pairs are first stored through
 * UserSettingsManager, and once the post succeeds they are marked as synced and the watch is told
 * which keys were done. syncToCloud does the work on the calling thread, while syncToCloudAsync
 * hands it to an Rx io task. A single instance, created on first use, holds the application
 * context.
 */
package com.normezo.watch.companion.sync;

import android.content.Context;
import android.text.TextUtils;

import com.normezo.watch.companion.cloud.api.UserSettingsAPI;
import com.normezo.watch.companion.usersettings.UserSettingsManager;
import com.normezo.watch.companion.util.KeyValueUtil;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;
import com.normezo.watch.util.Rx;

import java.util.Map;

import unnamed.UserSettingsSyncTask;

public class SyncUserSettingsHelper {

    public static SyncUserSettingsHelper instance;
    public Context context;
    public boolean syncing;

    public SyncUserSettingsHelper(Context context) {
        this.context = context;
    }

    public static SyncUserSettingsHelper getHelper(Context context) {
        // The instance is created on the first call. Later calls ignore the context they are
        // given.
        if (instance == null) {
            instance = new SyncUserSettingsHelper(context.getApplicationContext());
        }
        return instance;
    }

    public final void onSyncToCloudSuccess(Map<String, String> keyValues, Transporter transporter) {
        Log.d("SyncHelper-UserSettings", "OnSync To Cloud Success!!");
        // Entries are marked as synced even when there is no transporter to notify the watch.
        UserSettingsManager.getManager(context).updateToSynced(keyValues);
        if (transporter == null) {
            return;
        }

        DataBundle dataBundle = new DataBundle();
        int index = 0;
        // Only the keys are sent, in the map's iteration order. For example, {"a":"1","b":"2"}
        // sends a Keys array of length 2, and an empty map sends nothing.
        if (keyValues.size() > 0) {
            String[] keys = new String[keyValues.size()];
            for (String key : keyValues.keySet()) {
                keys[index++] = key;
            }
            dataBundle.putStringArray("Keys", keys);
            transporter.send("com.normezo.watch.companion.transport.SyncUserSettingsFinish", dataBundle);
        }
    }

    public boolean syncToCloud(String settingsRaw) {
        return syncToCloud(settingsRaw, null);
    }

    public boolean syncToCloud(String settingsRaw, Transporter transporter) {
        Map<String, String> keyValues = KeyValueUtil.toKeyValues(settingsRaw);
        // Empty input, or input that yields no pairs, counts as success without any network call.
        if (TextUtils.isEmpty(settingsRaw) || keyValues.size() == 0) {
            Log.w("SyncHelper-UserSettings", "Sync To Cloud Success : " + settingsRaw + ", isEmpty!!");
            return true;
        }

        // Values are stored locally before the post, so they remain even when the post fails. They
        // are only marked as synced on success.
        UserSettingsManager.getManager(context).addAll(keyValues);

        boolean success = UserSettingsAPI.postUserSettings(context, keyValues);
        if (success) {
            onSyncToCloudSuccess(keyValues, transporter);
        }
        return success;
    }

    public void syncToCloudAsync(String json, Transporter transporter) {
        // Returns without any work while syncing is set. Empty JSON is also skipped and treated as
        // success.
        if (syncing) {
            Log.w("SyncHelper-UserSettings", "Is already syncing...abort!!");
            return;
        }

        if (TextUtils.isEmpty(json)) {
            Log.w("SyncHelper-UserSettings", "Sync To Cloud Success : true, isEmpty!!");
            return;
        }

        Rx.io(new UserSettingsSyncTask(this, json, transporter)).safeSubscribe();
    }
}
