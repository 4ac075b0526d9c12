/*
 * Holds one heart-rate sample in table heart_rate_did, keyed by timestamp and device id. Timestamp
 * and did share unique group "group", so one device cannot store two samples at the same timestamp
 * and the second insert aborts. Timezone and device source exist only in memory.
 */
package com.normezo.watch.dataflow.model.health.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "heart_rate_did")
public class HealthHRDataItem extends Model {
    public static final String COLUMN_TIMESTAMP = "timestamp";
    public static final String COLUMN_HEART_RATE = "heart_rate";
    public static final String COLUMN_TIMEZONE = "timezone";

    /**
     * This column also gets its own index, separate from the unique pair.
     */
    @Column(name = COLUMN_TIMESTAMP, index = true, notNull = true, uniqueGroups = "group",
            onUniqueConflicts = Column.ConflictAction.ABORT)
    public long timestamp;

    @Column(name = "did", uniqueGroups = "group",
            onUniqueConflicts = Column.ConflictAction.ABORT)
    public String deviceId;

    @Column(name = COLUMN_HEART_RATE)
    public int heartRate;

    /**
     * Neither field has a column annotation, so neither is saved, and both read back as 0.
     */
    public int timezone;
    public int deviceSource;

    public HealthHRDataItem() {
    }

    /**
     * Equality looks only at the timestamp and ignores device and heart rate. In a HashSet, two
     * samples from different devices at the same timestamp therefore collapse to one, even though
     * the table can hold both.
     */
    @Override
    public boolean equals(Object bean) {
        if ((bean instanceof HealthHRDataItem) && timestamp == ((HealthHRDataItem) bean).timestamp) {
            return true;
        }
        return false;
    }

    /**
     * Hashes the same timestamp that equals compares, so samples that are equal land in the same
     * hash bucket.
     */
    @Override
    public int hashCode() {
        return Long.valueOf(timestamp).hashCode();
    }

    public String getDId() {
        return this.deviceId;
    }

    public int getDeviceSource() {
        return this.deviceSource;
    }

    public int getHeartRate() {
        return this.heartRate;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public int getTimezone() {
        return this.timezone;
    }

    public void setDId(String dId) {
        this.deviceId = dId;
    }

    public void setDeviceSource(int deviceSource) {
        this.deviceSource = deviceSource;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTimezone(int timezone) {
        this.timezone = timezone;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("<Timestamp : ").append(this.timestamp)
                .append(", DID : ").append(this.deviceId)
                .append(", DeviceSource : ").append(this.deviceSource)
                .append(", Timezone : ").append(this.timezone)
                .append(" HeartRate : ").append(this.heartRate)
                .append(">")
                .toString();
    }

    /**
     * A compact form for logs that leaves out device source and timezone.
     */
    public String toStringShort() {
        return new StringBuilder()
                .append("<Timestamp : ").append(this.timestamp)
                .append(", DID : ").append(this.deviceId)
                .append(", HR : ").append(this.heartRate)
                .append(">")
                .toString();
    }
}
