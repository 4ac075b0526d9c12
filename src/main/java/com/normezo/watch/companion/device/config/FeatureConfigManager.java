/*
 * Keeps a list of supported feature codes for each device model. save merges one model's config
 * into a single JSON string stored under the FeatureConfig key in Box. load reads that string back
 * and fills supportedFeatures for the device's model from that model's "support" array. support
 * answers only from this in-memory map, so a model's features count only after load has run for
 * it; save does not touch the map.
 */
package com.normezo.watch.companion.device.config;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.util.ArraysUtil;
import com.normezo.watch.util.Box;
import com.normezo.watch.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeatureConfigManager {

    private final static String FEATURE_CONFIG = "FeatureConfig";
    private final static String TAG = "FeatureConfig-Manager";

    /**
     * Created on the first getManager call and returned on every later call; the field is public,
     * so it can also be read or replaced directly.
     */
    public static FeatureConfigManager instance = null;

    public static FeatureConfigManager getManager() {
        if (instance == null) {
            instance = new FeatureConfigManager();
        }
        return instance;
    }

    // 型号 -> 该型号支持的功能标记
    public Map<String, List<String>> supportedFeatures = new HashMap<>();


    /**
     * load and save both treat a null or empty result as having no saved config.
     */
    public final String readSavedConfig() {
        String savedConfig = Box.get().getString(FEATURE_CONFIG);
        Log.d(TAG, "Read Saved : " + savedConfig);
        return savedConfig;
    }

    /**
     * Afterwards support returns false for every model until load runs again for it.
     */
    public void clear() {
        supportedFeatures.clear();
    }

    // 从本地保存的配置中读取该型号支持的功能
    public void load(Device device) {
        // Returns before touching the map, so any list loaded earlier for a model stays in place.
        if (device == null || TextUtils.isEmpty(device.info().getNormezoModel())) {
            Log.w(TAG, "Load <" + device + "> is Null or Model is Empty!!");
            return;
        }
        String model = device.info().getNormezoModel();
        List<String> mFeatureCodeContainer = new ArrayList<>();

        // The list goes into the map before parsing, so a model with no saved entry, no support
        // array or unreadable JSON still gets an empty list, replacing its old one; saved
        // {"X1":{"support":["a","b"]}} with model X1 gives [a, b].
        supportedFeatures.put(model, mFeatureCodeContainer);

        String savedConfig = readSavedConfig();
        if (!TextUtils.isEmpty(savedConfig)) {
            try {
                JSONObject savedConfigJSON = new JSONObject(savedConfig);
                JSONObject model_savedConfig = savedConfigJSON.optJSONObject(model);
                if (model_savedConfig != null) {
                    JSONArray support = model_savedConfig.optJSONArray("support");
                    if (support != null && support.length() > 0) {
                        for (int i = 0; i < support.length(); i++) {
                            mFeatureCodeContainer.add(support.getString(i));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "Load <" + model + ">, SupportFeatures : " + ArraysUtil.toString(mFeatureCodeContainer));
    }

    /**
     * Merges rather than overwrites: other models' entries are kept and only this model's key is
     * replaced. If the stored string is not valid JSON, the parse throws, the exception is printed
     * and nothing is written.
     */
    public void save(@NonNull Device device, JSONObject config) {
        String model = device.info().getNormezoModel();
        Log.d(TAG, "Save <" + model + "> : " + config);

        String savedConfig = readSavedConfig();

        JSONObject savedConfigJSON = null;
        try {
            if (TextUtils.isEmpty(savedConfig)) {
                savedConfigJSON = new JSONObject();
            } else {
                savedConfigJSON = new JSONObject(savedConfig);
            }
            savedConfigJSON.put(model, config);
            Box.get().put(FEATURE_CONFIG, savedConfigJSON.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean support(Context context, String functionCode) {
        return support(DeviceManager.getManager(context).getCurrentDevice(), functionCode);
    }

    public boolean support(Device device, String functionCode) {
        if (device == null || TextUtils.isEmpty(device.info().getNormezoModel())) {
            Log.w(TAG, "Support <" + device + "> is Null or Model is Empty!!");
            return false;
        }
        String model = device.info().getNormezoModel();
        List<String> mFeatureCodeContainer;
        boolean result = false;
        // A model whose list was never loaded gives false, and so does a code missing from a
        // loaded list, e.g. list [a, b] with code c.
        if (model != null && (mFeatureCodeContainer = supportedFeatures.get(model)) != null) {
            result = mFeatureCodeContainer.contains(functionCode);
        }
        Log.d(TAG, "Support <" + model + ", " + functionCode + "> : " + result);
        return result;
    }
}
