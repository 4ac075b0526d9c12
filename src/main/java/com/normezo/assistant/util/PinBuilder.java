/*
 * Turns an update into the key-value message for a watch card and tags it with this app's package
 * name.
 */
package com.normezo.assistant.util;

import android.content.Context;

import com.normezo.assistant.model.bean.Update;

import java.util.LinkedHashMap;
import java.util.Map;

/** Builds the card the watch shows for an update. */
public final class PinBuilder {
    private PinBuilder() {
    }

    public static Map<String, Object> buildDynamicMsg(Context context, Update update) {
        // Insertion order is kept, so iteration or serialization yields id, type, title, content,
        // time and then source.
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("id", update.id);
        msg.put("type", update.type);
        msg.put("title", update.title);
        msg.put("content", update.content);
        msg.put("time", update.time);
        msg.put("source", context.getPackageName());
        return msg;
    }
}
