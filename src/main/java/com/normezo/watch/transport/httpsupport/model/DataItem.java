/*
 * Holds one item's fields plus a free-form JSON extra. toString writes the fields as a JSON object
 * with keys id, owner, action, data, url, state, flags, code and extra. from reads that same shape
 * back, so the pair round-trips an item. This is how items cross process and Bluetooth boundaries
 * elsewhere in the module.
 */
package com.normezo.watch.transport.httpsupport.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One request or answer of the http-support module, carried as JSON between the watch apps, the watch
 * service and the phone. The "target" extra ("package#action") names the sync it belongs to.
 */
public class DataItem {
    /**
     * Seeded with the current time in milliseconds and incremented atomically. Generated
     * identifiers are therefore unique and increasing within a process, and the first one is the
     * seed plus 1.
     */
    private static final AtomicLong sNextId = new AtomicLong(System.currentTimeMillis());

    private String identifier;
    private String owner;
    private String action;
    private String data;
    private String url;
    private int state;
    private int flags;
    private int code;
    private JSONObject extra = new JSONObject();

    public DataItem() {
        this(null, null, null, null);
    }

    public DataItem(String identifier, String action, String owner, String data) {
        // Only a null identifier gets a generated one; any given value, even an empty one, is
        // kept.
        this.identifier = identifier != null ? identifier : String.valueOf(sNextId.incrementAndGet());
        this.action = action;
        this.owner = owner;
        this.data = data;
    }

    /**
     * Returns null instead of throwing when the text is null or not a JSON object.
     */
    public static DataItem from(String json) {
        try {
            JSONObject o = new JSONObject(json);
            // The null fallback keeps absent keys null, matching toString, which omits null
            // fields.
            DataItem item = new DataItem(o.optString("id", null), o.optString("action", null),
                    o.optString("owner", null), o.optString("data", null));
            item.url = o.optString("url", null);
            // Missing numeric keys read as 0.
            item.state = o.optInt("state");
            item.flags = o.optInt("flags");
            item.code = o.optInt("code");
            JSONObject extra = o.optJSONObject("extra");
            // An absent or non-object "extra" keeps the fresh empty object, so extra is never
            // null.
            if (extra != null) item.extra = extra;
            return item;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public String getIdentifier() { return identifier; }
    public void setIdentifier(String identifier) { this.identifier = identifier; }
    public String getOwner() { return owner; }
    public void setOwner(String owner) { this.owner = owner; }
    public String getAction() { return action; }
    public void setAction(String action) { this.action = action; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public String getUrl() { return url; }
    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }

    public int getFlags() { return flags; }
    /**
     * Flags are a bit set. hasFlag is true when any bit of the mask is set; with flags 32768,
     * hasFlag(32768) is true and hasFlag(1) is false.
     */
    public void addFlags(int flag) { flags |= flag; }
    public boolean hasFlag(int flag) { return (flags & flag) != 0; }

    public Object getExtraData() { return extra; }

    public void setExtraData(String json) {
        try {
            // The old extra is always replaced. Empty or unparsable text leaves an empty object.
            extra = TextUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json);
        } catch (JSONException e) {
            extra = new JSONObject();
        }
    }

    public String getExtraValByKey(String key) {
        // A missing key gives null rather than an empty string.
        return extra.optString(key, null);
    }

    public void addExtraPair(String key, String value) {
        try {
            // Android's JSONObject.put with a null value removes the key instead of storing null.
            extra.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    public void removeExtraPairByKey(String key) {
        extra.remove(key);
    }

    /** The sync this item belongs to: its "target" extra. */
    public String trackWho() {
        return getExtraValByKey("target");
    }

    /** {package, action} of the "target" extra; each may be null. */
    public String[] trackTargetPackageAndAction() {
        String target = trackWho();
        // With no target, both package and action are null.
        if (target == null) return new String[2];
        int i = target.indexOf('#');
        // Splits at the first '#': "pkg#a,b" gives {"pkg", "a,b"}, and "pkg" alone gives {"pkg",
        // null}.
        return i < 0 ? new String[]{target, null} : new String[]{target.substring(0, i), target.substring(i + 1)};
    }

    /** The actions of the target, comma separated. */
    public HashSet<String> trackTargetActionSet() {
        HashSet<String> set = new HashSet<>();
        String actions = trackTargetPackageAndAction()[1];
        // "a,b,a" gives the set {a, b}; duplicates collapse.
        if (actions != null) Collections.addAll(set, actions.split(","));
        return set;
    }

    public String toShortString() {
        // A compact form for log lines that leaves out data, url and extra.
        return "[" + identifier + ", " + owner + ", " + action + ", state " + state + ", flags " + flags + "]";
    }

    @Override
    public String toString() {
        JSONObject o = new JSONObject();
        try {
            // Fields that are null are dropped by put, so from later restores them as null.
            o.put("id", identifier).put("owner", owner).put("action", action).put("data", data).put("url", url)
                    .put("state", state).put("flags", flags).put("code", code).put("extra", extra);
        } catch (JSONException ignored) {
        }
        return o.toString();
    }
}
