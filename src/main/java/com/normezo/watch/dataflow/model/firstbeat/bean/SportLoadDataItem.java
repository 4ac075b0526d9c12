/*
 * Holds one date's daily training load plus the weekly sum and the weekly bounds it sits beside,
 * stored in table sport_load_data and filled from JSON through the Gson name on each field. The
 * date is the only unique column, so saving a second row for the same date replaces the first. The
 * accessors only read and write the public fields.
 */
package com.normezo.watch.dataflow.model.firstbeat.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

@Table(name = "sport_load_data")
public class SportLoadDataItem extends Model {
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_DAILY_TL = "dailyTL";
    public static final String COLUMN_WEEKLY_TL_SUM = "weeklyTLSum";
    public static final String COLUMN_WEEKLY_TL_SUM_OPTIMAL_MIN = "weeklyTLSumOptimalMin";
    public static final String COLUMN_WEEKLY_TL_SUM_OPTIMAL_MAX = "weeklyTLSumOptimalMax";
    public static final String COLUMN_WEEKLY_SUM_OVERREACHING = "weeklyTLSumOverreaching";
    public static final String COLUMN_UPDATE_TIME = "updateTime";

    /**
     * REPLACE here means a save that collides on date deletes the older row and keeps the new one,
     * unlike the ABORT used by the health tables. The date arrives under the JSON key dayId.
     */
    @Column(name = COLUMN_DATE, notNull = true, uniqueGroups = "group",
            onUniqueConflicts = {Column.ConflictAction.REPLACE}, indexGroups = {"date"})
    @SerializedName("dayId")
    public String date;

    /**
     * The JSON key is matched exactly as written, so renaming it would stop Gson from filling this
     * field.
     */
    @Column(name = COLUMN_DAILY_TL)
    @SerializedName("currnetDayTrainLoad")
    public int dailyTL;

    @Column(name = COLUMN_WEEKLY_TL_SUM)
    @SerializedName("wtlSum")
    public int weeklyTLSum;

    /**
     * The optimal minimum, optimal maximum and overreaching values are stored as separate ints
     * next to the weekly sum. Nothing in this class checks their order against each other.
     */
    @Column(name = COLUMN_WEEKLY_TL_SUM_OPTIMAL_MIN)
    @SerializedName("wtlSumOptimalMin")
    public int weeklyTLSumOptimalMin;

    @Column(name = COLUMN_WEEKLY_TL_SUM_OPTIMAL_MAX)
    @SerializedName("wtlSumOptimalMax")
    public int weeklyTLSumOptimalMax;

    @Column(name = COLUMN_WEEKLY_SUM_OVERREACHING)
    @SerializedName("wtlSumOverreaching")
    public int weeklyTLSumOverreaching;

    /**
     * Stored as a raw long and printed as a plain number by toString. This class sets no unit for
     * it.
     */
    @Column(name = COLUMN_UPDATE_TIME)
    @SerializedName("updateTime")
    public long updateTime;

    public int getDailyTL() {
        return dailyTL;
    }

    public String getDate() {
        return date;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getWeeklyTLSum() {
        return weeklyTLSum;
    }

    public int getWeeklyTLSumOptimalMax() {
        return weeklyTLSumOptimalMax;
    }

    public int getWeeklyTLSumOptimalMin() {
        return weeklyTLSumOptimalMin;
    }

    public int getWeeklyTLSumOverreaching() {
        return weeklyTLSumOverreaching;
    }

    public void setDailyTL(int dailyTL) {
        this.dailyTL = dailyTL;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setWeeklyTLSum(int weeklyTLSum) {
        this.weeklyTLSum = weeklyTLSum;
    }

    public void setWeeklyTLSumOptimalMax(int weeklyTLSumOptimalMax) {
        this.weeklyTLSumOptimalMax = weeklyTLSumOptimalMax;
    }

    public void setWeeklyTLSumOptimalMin(int weeklyTLSumOptimalMin) {
        this.weeklyTLSumOptimalMin = weeklyTLSumOptimalMin;
    }

    public void setWeeklyTLSumOverreaching(int weeklyTLSumOverreaching) {
        this.weeklyTLSumOverreaching = weeklyTLSumOverreaching;
    }

    /**
     * The text starts with a newline so that each row in a logged list begins on its own line. It
     * prints the optimal maximum before the minimum.
     */
    @Override
    public String toString() {
        return new StringBuilder()
                .append("\n").append("<Date=").append(date)
                .append(", DailyTL=").append(dailyTL)
                .append(", WeeklyTLSum=").append(weeklyTLSum)
                .append(", WeeklyTLSumOptimalMax=").append(weeklyTLSumOptimalMax)
                .append(", WeeklyTLSumOptimalMin=").append(weeklyTLSumOptimalMin)
                .append(", WeeklyTLSumSumOverreaching=").append(weeklyTLSumOverreaching)
                .append(", UpdateTime=").append(updateTime)
                .append(">")
                .toString();
    }
}
