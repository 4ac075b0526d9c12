/*
 * Holds one date's VO2max estimates for running and walking, stored in table vo2_max_data and
 * filled from JSON by each field's Gson name. The date is unique, and a save for a date that
 * already exists replaces the older row.
 */
package com.normezo.watch.dataflow.model.firstbeat.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;
import com.normezo.watch.util.TimeUtil;

@Table(name = "vo2_max_data")
public class VO2maxDataItem extends Model {
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_VO2_MAX_RUN = "vo2_max_run";
    public static final String COLUMN_VO2_MAX_WALK = "vo2_max_walk";
    public static final String COLUMN_UPDATE_TIME = "update_time";

    @Column(name = COLUMN_DATE, notNull = true, uniqueGroups = "group",
            onUniqueConflicts = {Column.ConflictAction.REPLACE}, indexGroups = {"date"})
    @SerializedName("dayId")
    public String date;

    /**
     * Both estimates start at -1.0f, so a row whose value was never set carries -1.0f rather than
     * 0.
     */
    @Column(name = COLUMN_VO2_MAX_RUN)
    @SerializedName("vo2_max_run")
    public float vo2maxRun = -1.0f;

    /**
     * The JSON key vo2_max_walking differs from the column name vo2_max_walk, so the two names
     * must be changed separately.
     */
    @Column(name = COLUMN_VO2_MAX_WALK)
    @SerializedName("vo2_max_walking")
    public float vo2maxWalk = -1.0f;

    @Column(name = COLUMN_UPDATE_TIME)
    @SerializedName("update_time")
    public long updateTime;

    public String getDate() {
        return date;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public float getVo2maxRun() {
        return vo2maxRun;
    }

    public float getVo2maxWalk() {
        return vo2maxWalk;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setVo2maxRun(float vo2maxRun) {
        this.vo2maxRun = vo2maxRun;
    }

    public void setVo2maxWalk(float vo2maxWalk) {
        this.vo2maxWalk = vo2maxWalk;
    }

    /**
     * Unlike the other rows, the update time is passed through TimeUtil.formatDateTime for
     * display, so this output depends on that helper.
     */
    @Override
    public String toString() {
        return new StringBuilder()
                .append("\n").append("<Date=").append(date)
                .append(", VO2maxRun=").append(vo2maxRun)
                .append(", VO2maxWalk=").append(vo2maxWalk)
                .append(", UpdateTime=").append(TimeUtil.formatDateTime(updateTime))
                .append(">")
                .toString();
    }
}
