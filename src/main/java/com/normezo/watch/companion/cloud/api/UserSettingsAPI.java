/*
 * Sends the user's settings to the cloud through CloudClient as one JSON object built from a
 * string map, and reports only success or failure.
 */
package com.normezo.watch.companion.cloud.api;

import android.content.Context;

import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.companion.cloud.CloudClient;
import com.normezo.watch.util.Log;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;

public class UserSettingsAPI {
    public static final String TAG = "UserSettingsAPI";

    public static String urlUserSettings() {
        return Cloud.apiHost() + "/users/-/settings";
    }

    /** Posts the settings as one JSON object; true when the cloud took them. */
    public static boolean postUserSettings(Context context, Map<String, String> keyValues) {
        // try-with-resources closes the response on every path. An IOException from the request is
        // logged and turned into false, and a reply outside the 2xx range also gives false.
        try (Response response = CloudClient.doRequest(context, CloudClient.newPost(urlUserSettings(),
                CloudClient.CONTENT_TYPE_JSON, new JSONObject(keyValues).toString()))) {
            return response.isSuccessful();
        } catch (IOException e) {
            Log.w(TAG, "Post UserSettings Failed!!", e);
            return false;
        }
    }
}
