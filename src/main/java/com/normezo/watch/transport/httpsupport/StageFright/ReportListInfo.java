/*
 * Holds a list of report items, each paired with a type, and turns it into a flat string and back.
 * Version 0 keeps only the identifiers, joined by commas. Version 1 writes each item's type,
 * identifier, owner and action as JSON. from chooses the version by whether the text starts with
 * '{' and stores that version in a static field. getVersion therefore reports the version of the
 * most recent parse in the process, not of any particular instance.
 */
package com.normezo.watch.transport.httpsupport.StageFright;

import android.text.TextUtils;

import com.normezo.watch.transport.httpsupport.model.DataItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of cached items a node reports for a sync. Version 0 is the identifiers joined by ',', version 1 a
 * JSON object {"v":1,"items":[{"t":type,"id":..,"o":owner,"a":action}]}.
 */
public class ReportListInfo {
    /**
     * Written by every call to from; it reads 1 until the first parse.
     */
    private static volatile int sVersion = 1;

    private final int version;
    private boolean key;
    private final List<DataItem> items = new ArrayList<>();
    /**
     * Parallel to items, so types.get(n) is the type of items.get(n); addItem adds to both lists
     * in the same call to keep them in step.
     */
    private final List<Integer> types = new ArrayList<>();

    public ReportListInfo() {
        this(1);
    }

    public ReportListInfo(int version) {
        this.version = version;
    }

    public void addItem(int type, DataItem item) {
        types.add(type);
        // A new DataItem keeps only the identifier, action and owner, with null as the fourth
        // argument, so nothing else on the caller's item is kept.
        items.add(new DataItem(item.getIdentifier(), item.getAction(), item.getOwner(), null));
    }

    public List<DataItem> getItems() {
        return items;
    }

    public String flatten() {
        // Version 0 drops types, owners and actions: items "a" and "b" give "a,b", and an empty
        // list gives an empty string.
        if (version == 0) {
            List<String> ids = new ArrayList<>();
            for (DataItem i : items) ids.add(i.getIdentifier());
            return TextUtils.join(",", ids);
        }
        JSONArray array = new JSONArray();
        try {
            for (int n = 0; n < items.size(); n++) {
                DataItem i = items.get(n);
                array.put(new JSONObject().put("t", types.get(n)).put("id", i.getIdentifier())
                        .put("o", i.getOwner()).put("a", i.getAction()));
            }
            // Each item becomes an object with keys t, id, o and a. "v" is written as 1 for every
            // version other than 0.
            return new JSONObject().put("v", 1).put("items", array).toString();
        } catch (JSONException e) {
            // A JSONException makes the result null; equals and hashCode both accept a null flat
            // string.
            return null;
        }
    }

    /** Reads a flattened list; {@link #getVersion()} then tells which version it was. */
    public static ReportListInfo from(String flat, boolean key) {
        ReportListInfo info;
        // Leading whitespace is ignored when looking for JSON. A null input takes the version 0
        // branch and yields an empty list.
        if (flat != null && flat.trim().startsWith("{")) {
            info = new ReportListInfo(1);
            try {
                JSONArray array = new JSONObject(flat).optJSONArray("items");
                for (int n = 0; array != null && n < array.length(); n++) {
                    JSONObject o = array.getJSONObject(n);
                    // A missing "t" reads as 0. A missing "id" throws, which ends the loop and
                    // keeps the items read before it.
                    info.addItem(o.optInt("t"), new DataItem(o.getString("id"), o.optString("a", null), o.optString("o", null), null));
                }
            } catch (JSONException ignored) {
            }
        } else {
            info = new ReportListInfo(0);
            if (!TextUtils.isEmpty(flat)) {
                for (String id : flat.split(",")) {
                    // For " a, ,b" this adds "a" and "b" with type 0; blank pieces are skipped.
                    if (!id.trim().isEmpty()) info.addItem(0, new DataItem(id.trim(), null, null, null));
                }
            }
        }
        info.key = key;
        sVersion = info.version;
        return info;
    }

    public static int getVersion() {
        return sVersion;
    }

    public static ReportListInfo translateV0TOV1(ReportListInfo v0, Integer type) {
        ReportListInfo v1 = new ReportListInfo(1);
        v1.key = v0.key;
        // Every item gets the same type. Items parsed from version 0 carry only identifiers, so
        // their owner and action stay null.
        for (DataItem i : v0.items) v1.addItem(type, i);
        return v1;
    }

    @Override
    public boolean equals(Object o) {
        // Compares the key flag and the flattened text, so the same items in the same order are
        // equal, and the same items in another order are not.
        return o instanceof ReportListInfo && ((ReportListInfo) o).key == key
                && TextUtils.equals(((ReportListInfo) o).flatten(), flatten());
    }

    @Override
    public int hashCode() {
        String flat = flatten();
        return (flat == null ? 0 : flat.hashCode()) * 31 + (key ? 1 : 0);
    }
}
