/*
 * Looks up, saves and edits WatchFace rows, always keyed by package name, service name and watch
 * id. Separately, it keeps each watch's selected face as a package/service string in a Box keyed
 * by watch id. getSelectedWatchFace turns that string back into a row and caches one result;
 * setSelectedWatchFace clears the cache, so the cache only stays current for selections made
 * through it.
 */
package com.normezo.watch.companion.watchface;

import android.content.Context;

import com.activeandroid.query.Select;
import com.normezo.watch.model.BaseModelManager;
import com.normezo.watch.util.Box;

/**
 * The watch faces each watch reported, and the one the user selected on it.
 */
public class WatchFaceManager extends BaseModelManager<WatchFace> {
    /**
     * The placeholders are in the same order as get's arguments: package, service, watch id.
     */
    public static final String WHERE_FACE = "packagename=? AND servicename=? AND did=?";

    public WatchFace cachedSelected;

    public static WatchFaceManager getManager() {
        return (WatchFaceManager) getManager(WatchFaceManager.class);
    }

    @Override
    public String tag() {
        return "WatchFaceManager";
    }

    public WatchFace get(String packageName, String serviceName, String deviceId) {
        // Returns null without querying when any key part is missing.
        if (packageName == null || serviceName == null || deviceId == null) {
            return null;
        }
        return new Select().from(WatchFace.class).where(WHERE_FACE, packageName, serviceName, deviceId).executeSingle();
    }

    public boolean has(String packageName, String serviceName, String deviceId) {
        return get(packageName, serviceName, deviceId) != null;
    }

    public boolean add(WatchFace face) {
        // Because of WatchFace's unique group, saving a face whose three keys already exist
        // replaces that row.
        return save(face);
    }

    public void wipeAll() {
        deleteAll(WatchFace.class);
    }

    public void updateLabel(String packageName, String serviceName, String label, String deviceId) {
        // Does nothing when no stored face matches; only the label changes.
        WatchFace face = get(packageName, serviceName, deviceId);
        if (face != null) {
            face.label = label;
            save(face);
        }
    }

    public void updateSlpt(String packageName, String serviceName, boolean hasSlpt, String deviceId) {
        // Does nothing when no stored face matches; only hasSlpt changes.
        WatchFace face = get(packageName, serviceName, deviceId);
        if (face != null) {
            face.hasSlpt = hasSlpt;
            save(face);
        }
    }

    public static Box selections(Context context) {
        // Opened by name on every call; every caller shares the same selections store.
        return Box.getBox(context, "WatchFace-Selected");
    }

    public void setSelectedWatchFace(Context context, String packageName, String serviceName, String deviceId) {
        selections(context).put(deviceId, packageName + "/" + serviceName);
        clearCachedSelectedWatchFace();
    }

    /** The face selected on the watch with this cpu id, as far as it is stored. */
    public WatchFace getSelectedWatchFace(Context context, String deviceId) {
        // The cache holds a single face for a single watch. Asking about a different watch reloads
        // from the Box and replaces the cached face.
        if (cachedSelected == null || !deviceId.equals(cachedSelected.deviceId)) {
            String selected = selections(context).getString(deviceId);
            if (selected == null) {
                return null;
            }
            // Splits at the first slash only, so "a.b/c.D" gives package a.b and service c.D, and
            // any later slashes stay in the service name.
            String[] names = selected.split("/", 2);
            // If the row is gone, this caches null, and the next call queries again.
            cachedSelected = get(names[0], names[1], deviceId);
        }
        return cachedSelected;
    }

    public void clearCachedSelectedWatchFace() {
        cachedSelected = null;
    }
}
