/*
 * ActiveAndroid table row for one watch face on one watch. Package name, service name and device
 * id form a unique group, so saving a row that matches an existing one on all three replaces that
 * row instead of adding a duplicate. The constructors leave deviceId and watchFaceType unset; the
 * setters fill them in. Rows are read and written through WatchFaceManager.
 */
package com.normezo.watch.companion.watchface;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A watch face installed on one watch (deviceId is the watch's cpu id). Type 0 is built in, 1 is
 * not.
 */
@Table(name = "watch_face")
public class WatchFace extends Model {
    @Column(name = "packagename", notNull = true, uniqueGroups = "face",
            onUniqueConflicts = Column.ConflictAction.REPLACE)
    public String packageName;

    @Column(name = "servicename", notNull = true, uniqueGroups = "face",
            onUniqueConflicts = Column.ConflictAction.REPLACE)
    public String serviceName;

    /**
     * Indexed because every WatchFaceManager lookup filters on it. Unlike the two names, it is not
     * marked notNull.
     */
    @Column(name = "did", uniqueGroups = "face", onUniqueConflicts = Column.ConflictAction.REPLACE, index = true)
    public String deviceId;

    @Column(name = "label")
    public String label;

    /**
     * Raw image bytes, stored as a blob.
     */
    @Column(name = "icon")
    public byte[] icon;

    @Column(name = "has_slpt")
    public boolean hasSlpt;

    @Column(name = "last_modify_time")
    public long lastModifyTime;

    @Column(name = "type")
    public int watchFaceType;

    /**
     * No-argument constructor for ActiveAndroid, which creates rows this way when loading them.
     */
    public WatchFace() {
    }

    public WatchFace(String packageName, String serviceName, String label, byte[] icon, long lastModifyTime) {
        // hasSlpt defaults to false.
        this(packageName, serviceName, label, icon, false, lastModifyTime);
    }

    public WatchFace(String packageName, String serviceName, String label, byte[] icon, boolean hasSlpt, long lastModifyTime) {
        this.packageName = packageName;
        this.serviceName = serviceName;
        this.label = label;
        this.icon = icon;
        this.hasSlpt = hasSlpt;
        this.lastModifyTime = lastModifyTime;
    }

    public void setWatchFaceType(int watchFaceType) {
        this.watchFaceType = watchFaceType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String toString() {
        return "<WatchFace : " + packageName + "/" + serviceName + ", Label : " + label + ", DID : " + deviceId + ">";
    }
}
