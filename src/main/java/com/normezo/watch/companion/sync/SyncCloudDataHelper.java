/*
 * Gives cloud sync helpers two upload strategies over local tables. postUnsynced sends rows
 * lacking the cloud bit in their synced flags and then sets that bit through the subclass's
 * markSynced. postNewer sends rows whose time is past a per-name mark kept in the SyncCloud box,
 * and advances the mark through the subclass's timeOf. Both go through post, which treats an empty
 * list as done, while get reads a named list back.
 */
package com.normezo.watch.companion.sync;

import com.activeandroid.Model;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.companion.cloud.CloudClient;
import com.normezo.watch.dataflow.model.DataItem;
import com.normezo.watch.model.BaseModelManager;
import com.normezo.watch.util.Box;
import com.normezo.watch.util.Log;

import java.io.IOException;
import java.util.List;

import okhttp3.Response;

/**
 * Base of the helpers that hand the watch's data stored on the phone to the cloud, as JSON lists
 * under /users/-/data/NAME.
 */
public abstract class SyncCloudDataHelper extends BaseSyncHelper {
    /**
     * An anonymous BaseModelManager, used here to save the rows marked by postUnsynced.
     */
    public final BaseModelManager<Model> manager = new BaseModelManager<Model>() {
    };

    public static String urlData(String name) {
        return Cloud.apiHost() + "/users/-/data/" + name;
    }

    public boolean post(String name, List<? extends Model> rows) {
        // Nothing to send counts as success, so an empty batch makes no request.
        if (rows.isEmpty()) {
            return true;
        }
        // Try-with-resources closes the response, and its body, on every path.
        try (Response response = CloudClient.doRequest(mContext, CloudClient.newPost(urlData(name),
                CloudClient.CONTENT_TYPE_JSON, new Gson().toJson(rows)))) {
            return response.isSuccessful();
        } catch (IOException e) {
            Log.w(tag(), "Post " + name + " Failed!!", e);
            return false;
        }
    }

    public String get(String name) {
        try (Response response = CloudClient.doRequest(mContext, CloudClient.newGet(urlData(name)))) {
            // A failed status and an IO failure both give null, which callers treat as failure.
            return response.isSuccessful() ? CloudClient.responseBodyString(response) : null;
        } catch (IOException e) {
            Log.w(tag(), "Get " + name + " Failed!!", e);
            return null;
        }
    }

    /** Rows whose synced flags lack the cloud ones go up, and are marked when the cloud took them. */
    public <T extends Model> boolean postUnsynced(String name, Class<T> type) {
        // The cast makes the comparison numeric. A row passes when not all bits of SYNCED_CLOUD
        // are set in its synced column.
        List<T> rows = new Select().from(type).where("(synced & ?) != CAST(? AS INTEGER)", DataItem.SYNCED_CLOUD, DataItem.SYNCED_CLOUD).execute();
        if (!post(name, rows)) {
            return false;
        }
        for (T row : rows) {
            // Rows are marked only after the cloud accepted the whole batch. With the base
            // markSynced nothing changes, so the same rows are sent again on the next run.
            markSynced(row);
        }
        return manager.save((List<Model>) rows);
    }

    public void markSynced(Model row) {
    }

    /** Rows whose time column is past the last one posted go up. */
    public <T extends Model> boolean postNewer(String name, Class<T> type, String timeColumn) {
        Box box = Box.getBox(mContext, "SyncCloud");
        // A name never posted starts at 0, so its first run sends every row with a positive time.
        long last = box.getLong(name, 0L);
        List<T> rows = new Select().from(type).where(timeColumn + " > ?", last).execute();
        if (!post(name, rows)) {
            return false;
        }
        long newest = last;
        for (T row : rows) {
            // The mark becomes the largest time sent: with a last mark of 100 and rows at 150 and
            // 120, it stores 150. The base timeOf returns 0, which keeps the mark where it was.
            newest = Math.max(newest, timeOf(row));
        }
        // The mark is written only after a successful post, so a failed batch is sent again on the
        // next run.
        box.put(name, newest);
        return true;
    }

    public long timeOf(Model row) {
        return 0L;
    }
}
