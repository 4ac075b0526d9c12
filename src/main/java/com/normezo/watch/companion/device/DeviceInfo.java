/*
 * Gson-mapped snapshot of a watch's model, build, battery, storage and identifier details, owned
 * by Device. The constructor sets the text fields to "" and battery and storage to -1, so an
 * unreported value can be told apart from a real reading. Every field is a primitive or a String,
 * so the shallow clone that Device.clone relies on already yields an independent copy.
 */
package com.normezo.watch.companion.device;

import com.google.gson.annotations.SerializedName;

public class DeviceInfo implements Cloneable {

    @SerializedName("modelNumber")
    public String modelNumberValue;

    @SerializedName("buildNumber")
    public String buildNumberValue;

    @SerializedName("normezoModel")
    public String normezoModel;

    /**
     * normezoModel and normezoBuildNumber get no constructor value, so they start as null and 0.
     */
    @SerializedName("normezoBuildNumber")
    public int normezoBuildNumber;

    @SerializedName("batteryLevel")
    public int batteryLevelValue;

    @SerializedName("storageAvailable")
    public long storageAvailableValue;

    @SerializedName("storageTotal")
    public long storageTotalValue;

    @SerializedName("experienceMode")
    public boolean experienceMode;

    @SerializedName("androidDeviceId")
    public String androidDeviceId;

    /**
     * Serialized under the short key "v". It stays 0 until setVersion is called.
     */
    @SerializedName("v")
    public int versionValue;

    public DeviceInfo() {
        modelNumberValue = "";
        buildNumberValue = "";
        // -1 marks battery and storage as unknown. Before any setter runs, toString shows
        // "batteryLevel : -1, storageAvailable : -1, storageTotal : -1".
        batteryLevelValue = -1;
        storageAvailableValue = -1;
        storageTotalValue = -1;
        androidDeviceId = "";
    }

    public int batteryLevel() {
        return batteryLevelValue;
    }

    public String buildNumber() {
        return buildNumberValue;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Field-by-field copy. It is enough here because no field refers to a mutable object.
        return super.clone();
    }

    /**
     * Returns "" by default, not null, because of the constructor.
     */
    public String getAndroidDId() {
        return androidDeviceId;
    }

    public int getNormezoBuildNum() {
        return normezoBuildNumber;
    }

    public String getNormezoModel() {
        return normezoModel;
    }

    public boolean isExperienceMode() {
        return experienceMode;
    }

    public String modelNumber() {
        return modelNumberValue;
    }

    public void setAndroidDId(String androidDeviceId) {
        this.androidDeviceId = androidDeviceId;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevelValue = batteryLevel;
    }

    public void setBuildNumber(String buildNumber) {
        this.buildNumberValue = buildNumber;
    }

    public void setExperienceMode(boolean experienceMode) {
        this.experienceMode = experienceMode;
    }

    public void setNormezoBuildNum(int normezoBuildNumber) {
        this.normezoBuildNumber = normezoBuildNumber;
    }

    public void setNormezoModel(String normezoModel) {
        this.normezoModel = normezoModel;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumberValue = modelNumber;
    }

    public void setStorageAvailable(long storageAvailable) {
        this.storageAvailableValue = storageAvailable;
    }

    public void setStorageTotal(long storageTotal) {
        this.storageTotalValue = storageTotal;
    }

    public void setVersion(int version) {
        this.versionValue = version;
    }

    public long storageAvailable() {
        return storageAvailableValue;
    }

    public long storageTotal() {
        return storageTotalValue;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so an empty value prints as '' and an unset
        // normezoModel prints as 'null'.
        final StringBuilder sb = new StringBuilder();
        sb.append("<modelNumber : ").append('\'')
                .append(modelNumberValue).append('\'')
                .append(", buildNumber : ").append('\'')
                .append(buildNumberValue).append('\'')
                .append(", normezoModel : ").append('\'')
                .append(normezoModel).append('\'')
                .append(", normezoBuildNum : ").append(normezoBuildNumber)
                .append(", batteryLevel : ").append(batteryLevelValue)
                .append(", storageAvailable : ").append(storageAvailableValue)
                .append(", storageTotal : ").append(storageTotalValue)
                .append(", isExperienceMode : ").append(experienceMode)
                .append(", androidDId : ").append('\'')
                .append(androidDeviceId).append('\'')
                .append(", version : ").append(versionValue)
                .append('>');
        return sb.toString();
    }

    public int version() {
        return versionValue;
    }
}
