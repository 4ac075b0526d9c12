/*
 * Holds the health record for one date from one device in table health_data_did, with raw data
 * bytes and heart-rate bytes beside the inherited summary, sync mask and date. The did column
 * joins the inherited date in unique group "group", so each date-device pair is stored once and a
 * second insert of that pair aborts.
 */
package com.normezo.watch.dataflow.model.health.bean;

import androidx.annotation.NonNull;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.normezo.watch.dataflow.model.DataItem;

@Table(name = "health_data_did")
public class HealthDataItem extends DataItem {
    @Column(name = COLUMN_DATA)
    public byte[] data;

    @Column(name = COLUMN_HEART_RATE_DATA)
    public byte[] heartRateData;

    @Column(name = COLUMN_TIMEZONE)
    public String timezone;

    @Column(name = "did", uniqueGroups = "group",
            onUniqueConflicts = {Column.ConflictAction.ABORT}, indexGroups = {"date"})
    public String deviceId;

    /**
     * This field has no column annotation, so it is not saved, and a row read back from the table
     * holds 0 here.
     */
    public int deviceSource;

    public HealthDataItem() {
    }

    /**
     * Sets only the date; deviceId stays null until setDId is called.
     */
    public HealthDataItem(@NonNull String date) {
        super.date = date;
    }

    public String getDId() {
        return this.deviceId;
    }

    public byte[] getData() {
        return this.data;
    }

    public int getDeviceSource() {
        return this.deviceSource;
    }

    public byte[] getHeartRateData() {
        return this.heartRateData;
    }

    public void setDId(String did) {
        this.deviceId = did;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setDeviceSource(int deviceSource) {
        this.deviceSource = deviceSource;
    }

    public void setHeartRateData(byte[] heartRateData) {
        this.heartRateData = heartRateData;
    }

    /**
     * The byte arrays are shown by their length, or as null, rather than by their contents, which
     * keeps log lines short.
     */
    @Override
    public String toString() {
        return new StringBuilder()
                .append("\n").append("<Date : ").append(super.date)
                .append(", DID : ").append(this.deviceId)
                .append(", DeviceSource : ").append(this.deviceSource)
                .append(", Summary Raw : ").append(super.summary)
                .append(", Data : ").append(this.data != null ? String.valueOf(this.data.length) : "null")
                .append(", HearRateData : ").append(this.heartRateData != null ? String.valueOf(this.heartRateData.length) : "null")
                .append(">")
                .toString();
    }
}
