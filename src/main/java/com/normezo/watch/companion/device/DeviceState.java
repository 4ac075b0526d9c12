/*
 * Plain holder of three device flags whose JSON names are set by SerializedName, so the stored
 * keys stay isActive, isConnected and isSyncedToCloud whatever the fields are called.
 */
package com.normezo.watch.companion.device;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-stored device flags, copied by Device.clone().
 */
public class DeviceState implements Cloneable {

    @SerializedName("isActive")
    public boolean active;

    @SerializedName("isConnected")
    public boolean connected;

    @SerializedName("isSyncedToCloud")
    public boolean syncedToCloud;

    public boolean isActive() {
        return active;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isSyncedToCloud() {
        return syncedToCloud;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setSyncedToCloud(boolean syncedToCloud) {
        this.syncedToCloud = syncedToCloud;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
