/*
 * Turns a JSON object string into a string map. Entries keep the order in which the parsed
 * object's keys are iterated.
 */
package com.normezo.watch.companion.util;

import com.normezo.watch.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class KeyValueUtil {
    private KeyValueUtil() {
    }

    /** The pairs of a JSON object, each value as text; empty when the text is no JSON object. */
    public static Map<String, String> toKeyValues(String json) {
        Map<String, String> keyValues = new LinkedHashMap<>();
        // A null input returns the empty map without logging anything.
        if (json == null) {
            return keyValues;
        }
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // getString turns non-string values into text, so {"n":1} gives n mapped to "1".
                keyValues.put(key, object.getString(key));
            }
        } catch (JSONException e) {
            // Text that is not a JSON object falls through to here, and the empty map is returned.
            Log.w("KeyValueUtil", "Not a key-value object : " + json);
        }
        return keyValues;
    }
}
