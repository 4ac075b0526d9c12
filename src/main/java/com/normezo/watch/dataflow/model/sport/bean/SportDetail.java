/*
 * Persists one sport track's detailed data as a row of the sport_detail table through
 * ActiveAndroid, whose Model base class supplies saving, loading and the row id. Apart from the
 * int and long columns, every column is a free-form string that the class neither parses nor
 * checks. A caller fills the public fields directly or through the setters, then persists through
 * Model. The trackid and source pair identifies the row, and toString dumps every field as text.
 */
package com.normezo.watch.dataflow.model.sport.bean;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "sport_detail")
public class SportDetail extends Model {

    public static final String COLUMN_DELTA_TIME_ALTITUDE = "delta_time_altitude";

    public static final String COLUMN_VERSION = "version";

    public static final String COLUMN_TRACK_ID = "trackid";

    public static final String COLUMN_SOURCE = "source";

    public static final String COLUMN_SYNCED = "synced";

    public static final String COLUMN_ALTITUDE = "altitude";

    public static final String COLUMN_ACCURACY = "accuracy";

    public static final String COLUMN_KILO_PACE = "kilo_pace";

    public static final String COLUMN_MILE_PACE = "mile_pace";

    /**
     * COLUMN_TIME names the column behind bulktime, not a field called time; several constants map
     * to fields with other names, e.g. COLUMN_LONGITUDE_LATITUDE to bulkll and COLUMN_ALTITUDE to
     * bulkal.
     */
    public static final String COLUMN_TIME = "time";

    public static final String COLUMN_DISTANCE = "distance";

    public static final String COLUMN_AIR_PRESSURE_ALTITUDE = "air_pressure_altitude";

    public static final String COLUMN_LONGITUDE_LATITUDE = "longitude_latitude";

    public static final String COLUMN_SEGMENT = "segment";

    public static final String COLUMN_HEART_RATE = "heart_rate";

    public static final String COLUMN_CADENCE = "cadence";

    public static final String COLUMN_GAIT = "gait";

    public static final String COLUMN_FLAG = "flag";

    public static final String COLUMN_LAP = "lap";

    public static final String COLUMN_STROKE_SPEED = "stroke_speed";

    public static final String COLUMN_PACE = "pace";

    public static final String COLUMN_SPEED = "speed";

    public static final String COLUMN_PERFORMANCE_STATUS = "performance_status";

    public static final String COLUMN_PAUSE = "pause";

    public static final String COLUMN_WEATHER = "weather_info";

    @Column(name = "segment")
    public int segment;

    /**
     * trackid and source share the unique group "group", so the pair must be unique: saving a
     * second row with trackid 42 and source "a" aborts the insert instead of replacing the first.
     * The index speeds lookups by trackid alone, and notNull rejects a missing value, though a
     * Java long always has one, 0 by default.
     */
    @Column(index = true, name = "trackid", onUniqueConflicts = Column.ConflictAction.ABORT, uniqueGroups = {"group"}, notNull = true)
    public long trackid;

    /**
     * Under SQLite's rules a null source never equals another null, so two rows with the same
     * trackid and no source do not collide.
     */
    @Column(name = "source", onUniqueConflicts = Column.ConflictAction.ABORT, uniqueGroups = {"group"})
    public String source;

    @Column(name = "time")
    public String bulktime;

    @Column(name = "longitude_latitude")
    public String bulkll;

    @Column(name = ("pace"))
    public String bulkpace;

    @Column(name = ("speed"))
    public String speed;

    @Column(name = ("flag"))
    public String bulkflag;

    @Column(name = "pause")
    public String bulkpause;

    @Column(name = "heart_rate")
    public String bulkhr;

    @Column(name = "cadence")
    public String cadence;

    /**
     * Barometric altitude, delta_time_altitude and altitude are three separate columns; setting
     * one leaves the others unchanged.
     */
    @Column(name = "air_pressure_altitude")
    public String bulkbarometerAltitude;

    @Column(name = "delta_time_altitude")
    public String deltaTimeAltitude;

    @Column(name = "altitude")
    public String bulkal;

    @Column(name = "accuracy")
    public String bulkacc;

    @Column(name = "gait")
    public String bulkgait;

    @Column(name = "distance")
    public String bulkdistance;

    /**
     * Stored in kilo_pace, and milemarked below in mile_pace, despite the field names.
     */
    @Column(name = "kilo_pace")
    public String kilomarked;

    @Column(name = "mile_pace")
    public String milemarked;

    @Column(name = "stroke_speed")
    public String strokeSpeed;

    @Column(name = ("lap"))
    public String lap;

    @Column(name = ("performance_status"))
    public String performanceStatus;

    /**
     * A plain int, so a new instance starts at 0 until set.
     */
    @Column(name = ("synced"))
    public int synced;

    /**
     * Kept in the version column; the short field name v is what toString prints.
     */
    @Column(name = ("version"))
    public int v;

    @Column(name = ("weather_info"))
    public String weather;

    public String getBulkacc() {
        return bulkacc;
    }

    public String getBulkal() {
        return bulkal;
    }

    public String getBulkbarometerAltitude() {
        return bulkbarometerAltitude;
    }

    public String getBulkdistance() {
        return bulkdistance;
    }

    public String getBulkflag() {
        return bulkflag;
    }

    public String getBulkgait() {
        return bulkgait;
    }

    public String getBulkhr() {
        return bulkhr;
    }

    public String getBulkll() {
        return bulkll;
    }

    public String getBulkpace() {
        return bulkpace;
    }

    public String getBulkpause() {
        return bulkpause;
    }

    public String getBulktime() {
        return bulktime;
    }

    public String getCadence() {
        return cadence;
    }

    public String getDeltaTimeAltitude() {
        return deltaTimeAltitude;
    }

    public String getKilomarked() {
        return kilomarked;
    }

    public String getLap() {
        return lap;
    }

    public String getMilemarked() {
        return milemarked;
    }

    public String getPerformanceStatus() {
        return performanceStatus;
    }

    public int getSegment() {
        return segment;
    }

    public String getSource() {
        return source;
    }

    public String getSpeed() {
        return speed;
    }

    public String getStrokeSpeed() {
        return strokeSpeed;
    }

    public int getSynced() {
        return synced;
    }

    public long getTrackid() {
        return trackid;
    }

    public int getV() {
        return v;
    }

    public String getWeather() {
        return weather;
    }

    /**
     * Returns true when lap is null or the empty string, checking lap alone: segment and the pace
     * columns are ignored, so a row with segment 3 and no lap still counts as empty.
     */
    public boolean segmentInfoIsEmpty() {
        return TextUtils.isEmpty(lap);
    }

    public void setBulkacc(String bulkacc) {
        this.bulkacc = bulkacc;
    }

    public void setBulkal(String bulkal) {
        this.bulkal = bulkal;
    }

    public void setBulkbarometerAltitude(String bulkbarometerAltitude) {
        this.bulkbarometerAltitude = bulkbarometerAltitude;
    }

    public void setBulkdistance(String bulkdistance) {
        this.bulkdistance = bulkdistance;
    }

    public void setBulkflag(String bulkflag) {
        this.bulkflag = bulkflag;
    }

    public void setBulkgait(String bulkgait) {
        this.bulkgait = bulkgait;
    }

    public void setBulkhr(String bulkhr) {
        this.bulkhr = bulkhr;
    }

    public void setBulkll(String bulkll) {
        this.bulkll = bulkll;
    }

    public void setBulkpace(String bulkpace) {
        this.bulkpace = bulkpace;
    }

    public void setBulkpause(String bulkpause) {
        this.bulkpause = bulkpause;
    }

    public void setBulktime(String bulktime) {
        this.bulktime = bulktime;
    }

    public void setCadence(String cadence) {
        this.cadence = cadence;
    }

    public void setDeltaTimeAltitude(String deltaTimeAltitude) {
        this.deltaTimeAltitude = deltaTimeAltitude;
    }

    public void setKilomarked(String kilomarked) {
        this.kilomarked = kilomarked;
    }

    public void setLap(String lap) {
        this.lap = lap;
    }

    public void setMilemarked(String milemarked) {
        this.milemarked = milemarked;
    }

    public void setPerformanceStatus(String performanceStatus) {
        this.performanceStatus = performanceStatus;
    }

    public void setSegment(int segment) {
        this.segment = segment;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setStrokeSpeed(String strokeSpeed) {
        this.strokeSpeed = strokeSpeed;
    }

    /**
     * Takes an Integer and unboxes it into the int field, so passing null throws
     * NullPointerException.
     */
    public void setSynced(Integer synced) {
        this.synced = synced;
    }

    public void setTrackid(long trackid) {
        this.trackid = trackid;
    }

    /**
     * Same unboxing as setSynced: a null version throws NullPointerException.
     */
    public void setV(Integer v) {
        this.v = v;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    @Override
    public String toString() {
        // Concatenates every persisted field; a null string prints as 'null' inside the quotes, so
        // a missing value and the literal text null look the same.
        return "<" + "Trackid: " + trackid +
                ", Source: '" + source + '\'' +
                ", Segment: " + segment +
                ", Bulkll: '" + bulkll + '\'' +
                ", Bulkgait: '" + bulkgait + '\'' +
                ", Bulkal: '" + bulkal + '\'' +
                ", Bulkacc: '" + bulkacc + '\'' +
                ", Bulktime: '" + bulktime + '\'' +
                ", Bulkflag: '" + bulkflag + '\'' +
                ", Bulkpace: '" + bulkpace + '\'' +
                ", Speed: '" + speed + '\'' +
                ", Bulkpause: '" + bulkpause + '\'' +
                ", Kilomarked: '" + kilomarked + '\'' +
                ", Bulkdistance: '" + bulkdistance + '\'' +
                ", BulkbarometerAltitude: '" + bulkbarometerAltitude + '\'' +
                ", Bulkhr: '" + bulkhr + '\'' +
                ", Milemarked: '" + milemarked + '\'' +
                ", DeltaTimeAltitude: '" + deltaTimeAltitude + '\'' +
                ", StrokeSpeed: '" + strokeSpeed + '\'' +
                ", Cadence: '" + cadence + '\'' +
                ", PerformanceStatus: '" + performanceStatus + '\'' +
                ", Lap: '" + lap + '\'' +
                ", Weather: '" + weather + '\'' +
                ", V: " + v +
                ", Synced: " + synced +
                '>';
    }
}
