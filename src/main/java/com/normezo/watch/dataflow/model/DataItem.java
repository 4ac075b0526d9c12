/*
 * Base for stored records keyed by a date string: subclasses inherit the summary, synced and date
 * columns and add their own table and payload columns. The synced column is a bit mask whose low
 * bits track the watch and whose bits 10 and 11 track the cloud.
 */
package com.normezo.watch.dataflow.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

public abstract class DataItem extends Model implements Dated {
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_DATA = "data";
    public static final String COLUMN_SUMMARY = "summary";
    public static final String COLUMN_HEART_RATE_DATA = "heart_rate_data";
    public static final String COLUMN_TIMEZONE = "timezone";
    public static final String COLUMN_SYNCED = "synced";

    /**
     * Watch flags use bits 0 and 1 and cloud flags use bits 10 and 11, so the combined masks are
     * 3, 3072 and 3075. A row whose watch summary and data are done but which has no cloud upload
     * holds 3.
     */
    public static final int SYNCED_WATCH_SUMMARY = 1;
    public static final int SYNCED_WATCH_DATA = 2;
    public static final int SYNCED_CLOUD_SUMMARY = (1 << 10);
    public static final int SYNCED_CLOUD_DATA = (1 << 11);

    public static final int SYNCED_WATCH = (SYNCED_WATCH_SUMMARY | SYNCED_WATCH_DATA);
    public static final int SYNCED_CLOUD = (SYNCED_CLOUD_SUMMARY | SYNCED_CLOUD_DATA);
    public static final int SYNCED_ALL = (SYNCED_WATCH | SYNCED_CLOUD);

    @Column(name = COLUMN_SUMMARY)
    public String summary;

    @Column(name = COLUMN_SYNCED)
    public int synced;

    /**
     * The date joins unique group "group". A subclass that adds a column to that group turns the
     * key into the pair, and an insert that clashes on it aborts.
     */
    @Column(name = COLUMN_DATE, notNull = true, uniqueGroups = "group",
            onUniqueConflicts = Column.ConflictAction.ABORT, indexGroups = "date")
    public String date;


    @Override
    public String getDate() {
        return date;
    }

    public String getSummary() {
        return summary;
    }

    public int getSynced() {
        return synced;
    }

    public void setDate(String date) { this.date = date; }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setSynced(int synced) {
        this.synced = synced;
    }

    public String toStringShort() {
        return new StringBuilder()
                .append("<Date : ").append(date)
                .append(", Synced : ").append(synced)
                .append(" ").append(super.toString())
                .append(">")
                .toString();
    }

}
