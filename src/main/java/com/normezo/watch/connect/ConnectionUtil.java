/*
 * Builds JSON strings that describe a phone or a watch for the connection layer. Each string holds
 * a list of supported features and a fixed version of 1, and the watch form also holds a model
 * read from system properties. System properties are read through reflection on
 * android.os.SystemProperties, so any failure there yields null rather than an exception.
 */
package com.normezo.watch.connect;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionUtil {

    private static final String PROPERTY_NORMEZO_MODEL = "ro.build.normezo.model";
    private static final String PROPERTY_NORMEZO_SN = "ro.sn.serial_numbers";

    public static String getNormezoModel() {
        String model = getSystemProperty(PROPERTY_NORMEZO_MODEL);
        Log.d("Connection-Util", "Normezo Model : " + model);
        return model;
    }

    /**
     * Invokes the static get(String) by reflection, and for a static method the receiver argument
     * is ignored. Any error, such as the class or the method being absent, is printed and null is
     * returned.
     */
    public static String getSystemProperty(String key) {
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertiesClass.getMethod("get", String.class);
            return (String) getMethod.invoke(systemPropertiesClass, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @NonNull
    public static Map<String, Object> buildFeaturesMap(String[] supportFeatures) {
        Map<String, Object> map = new HashMap<>();

        // Features
        JSONObject config = new JSONObject();
        map.put("config", config);
        try {
            Log.d("Connection-Util", "Support Features : " + Arrays.toString(supportFeatures));
            if (supportFeatures != null && supportFeatures.length > 0) {
                config.put("support", new JSONArray(Arrays.asList(supportFeatures)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    public static String getNormezoSN() {
        String serialNumber = getSystemProperty(PROPERTY_NORMEZO_SN);
        Log.d("Connection-Util", "Normezo SN : " + serialNumber);
        return serialNumber;
    }

    /**
     * Merges the features map with v set to 1. For example, the features {"x"} give an object with
     * config {"support":["x"]} and v 1. Any exception returns null instead of a string.
     */
    public static String getPhoneExtraInfo(String[] supportFeatures) {
        try {
            Map<String, Object> map = new HashMap<>();
            // Features
            map.putAll(buildFeaturesMap(supportFeatures));

            map.put("v", 1);
            JSONObject object = new JSONObject(map);
            return object.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as the phone form plus an hmModel entry taken from the model system property. Any
     * exception returns null.
     */
    public static String getWatchExtraInfo(Context context, String[] supportFeatures) {
        try {
            Map<String, Object> map = new HashMap<>();
            // Model
            map.put("hmModel", getNormezoModel());
            // Features
            map.putAll(buildFeaturesMap(supportFeatures));

            map.put("v", 1);
            JSONObject object = new JSONObject(map);
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
