/*
 * Holds one workout summary that ActiveAndroid keeps as a row of the sport_summary table and that
 * Gson reads from or writes to JSON through the SerializedName keys. Some fields are both a column
 * and a JSON key, some only a column and some only a JSON key, so a value read from JSON reaches
 * the table only when its field also carries a Column annotation. The constructor seeds the swim
 * fields with -1 before Gson or a row load fills the object. The pace getters read the version
 * field to decide which stored pace to return, and two text methods build one-line dumps of the
 * record.
 */
package com.normezo.watch.dataflow.model.sport.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;
import com.normezo.watch.companion.util.NumberFormatter;
import com.normezo.watch.util.TimeUtil;

import java.util.List;

/**
 * Rows are kept unique by the group of trackid, source and type, with the REPLACE conflict action.
 * Saving a record whose three values match a stored row replaces that row instead of adding a
 * second one. A record that differs in any one of the three, such as the same trackid with another
 * type, gets its own row.
 */
@Table(name = "sport_summary")
public class SportSummary extends Model {
    /**
     * The Column annotations below take their names from these constants, so changing a constant's
     * text changes the table column that field maps to.
     */
    public static final String COLUMN_SYNCED = "synced";
    public static final String COLUMN_VERSION = "version";

    public static final String COLUMN_TRACK_ID = "trackid";
    public static final String COLUMN_SOURCE = "source";

    public static final String COLUMN_DATE = "date";

    public static final String COLUMN_END_TIME = "end_time";
    public static final String COLUMN_TYPE = "type";

    public static final String COLUMN_RUN_TIME = "run_time";
    public static final String COLUMN_STROKES = "strokes";
    public static final String COLUMN_TOTAL_STEP = "total_step";
    public static final String COLUMN_FOREFOOT_RATIO = "forefoot_ratio";
    public static final String COLUMN_LAP_DISTANCE = "lap_distance";
    public static final String COLUMN_DIS = "dis";
    public static final String COLUMN_CLIMB_DIS_DESCEND_TIME = "climb_dis_descend_time";
    public static final String COLUMN_CAL = "cal";

    public static final String COLUMN_MAX_CADENCE = "max_cadence";
    public static final String COLUMN_AVG_CADENCE = "avg_cadence";

    public static final String COLUMN_LANDING_TIME = "landing_time";
    public static final String COLUMN_LOCATION = "location";
    public static final String COLUMN_CITY = "city";
    public static final String COLUMN_FLIGHT_RATIO = "flight_ratio";
    public static final String COLUMN_BIND_DEVICE = "bind_device";
    public static final String COLUMN_MAX_PACE = "max_pace";
    public static final String COLUMN_MIN_PACE = "min_pace";
    public static final String COLUMN_ALTITUDE_ASCEND = "altitude_ascend";
    public static final String COLUMN_ALTITUDE_DESCEND = "altitude_descend";
    public static final String COLUMN_AVG_STRIDE_LENGTH = "avg_stride_length";
    public static final String COLUMN_AVG_FREQUENCY = "avg_frequency";
    public static final String COLUMN_MAX_FREQUENCY = "max_frequency";
    public static final String COLUMN_MAX_ALTITUDE = "max_altitude";
    public static final String COLUMN_MIN_ALTITUDE = "min_altitude";
    public static final String COLUMN_DISTANCE_ASCEND = "distance_ascend";
    public static final String COLUMN_CLIMB_DIS_DESCEND = "climb_dis_descend";
    public static final String COLUMN_CLIMB_DIS_ASCEND_TIME = "climb_dis_ascend_time";
    public static final String COLUMN_AVG_HEART_RATE = "avg_heart_rate";
    public static final String COLUMN_AVG_PACE = "avg_pace";
    public static final String COLUMN_PARENT_TRACK_ID = "parent_trackid";
    public static final String COLUMN_SPORT_MODE = "sport_mode";
    public static final String COLUMN_SOURCE_DATA = "source_data";
    /**
     * The column is read and written only through its accessors here. With no SerializedName, Gson
     * falls back to the field name "synced".
     */
    @Column(name = COLUMN_SYNCED)
    public int synced;
    /**
     * As a long primitive it can never be null, so notNull always holds, and 0 is accepted as a
     * real key value. toString treats this value as a time in seconds.
     */
    @Column(name = COLUMN_TRACK_ID, index = true, notNull = true, onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups = "group")
    @SerializedName("trackid")
    public long trackid;
    /**
     * Under SQLite's rules for unique constraints, a null source never equals another null. Two
     * saves with the same trackid and type but a null source therefore both stay, instead of the
     * second replacing the first.
     */
    @Column(name = COLUMN_SOURCE, onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups = "group")
    @SerializedName("source")
    public String source;
    @Column(name = COLUMN_DATE)
    @SerializedName("date")
    public String date;
    @Column(name = COLUMN_END_TIME)
    @SerializedName("end_time")
    public long endtime;

    /**
     * The third member of the unique group. Type and source both have to match, besides trackid,
     * for a save to replace an existing row.
     */
    @Column(name = COLUMN_TYPE, onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups = "group")
    @SerializedName("type")
    public int type;

    @Column(name = COLUMN_RUN_TIME)
    @SerializedName("run_time")
    public int runtime;


    //总步数
    @Column(name = COLUMN_TOTAL_STEP)
    @SerializedName("total_step")
    public int totalStep;

    @Column(name = COLUMN_FOREFOOT_RATIO)
    @SerializedName("forefoot_ratio")
    public int forefootRatio;

    public int getLapDistance() {
        return lapDistance;
    }

    public void setLapDistance(int lapDistance) {
        this.lapDistance = lapDistance;
    }

    @Column(name = COLUMN_LAP_DISTANCE)
    @SerializedName("lap_distance")
    public int lapDistance;

    /**
     * The column is named "dis", but this field has no SerializedName. A JSON "dis" value goes to
     * the float sourceDistance instead, and nothing in this class copies one into the other.
     */
    @Column(name = COLUMN_DIS)
    public int distance;

    @Column(name = COLUMN_CLIMB_DIS_DESCEND_TIME)
    @SerializedName("climb_dis_descend_time")
    public int climbDisDescendTime;
    /**
     * JSON key "calorie" fills the float sourceCalorie, not this column. cal is set only through
     * setCal or a row load.
     */
    @Column(name = COLUMN_CAL)
    public int cal;
    @Column(name = COLUMN_MAX_CADENCE)
    @SerializedName("max_cadence")
    public int maxCadence;
    @Column(name = COLUMN_AVG_CADENCE)
    @SerializedName("avg_cadence")
    public int avgCadence;
    @Column(name = COLUMN_LANDING_TIME)
    @SerializedName("landing_time")
    public int landingTime;
    @Column(name = COLUMN_LOCATION)
    @SerializedName("location")
    public String location;
    @Column(name = COLUMN_CITY)
    @SerializedName("city")
    public String city;
    @Column(name = COLUMN_FLIGHT_RATIO)
    @SerializedName("flight_ratio")
    public int flightRatio;
    @Column(name = COLUMN_BIND_DEVICE)
    @SerializedName("bind_device")
    public String bindDevice;
    /**
     * Raw stored value. Callers should read it through getMaxPace, which may return minPace
     * instead, depending on version.
     */
    @Column(name = COLUMN_MAX_PACE)
    @SerializedName("max_pace")
    public float maxPace;
    @Column(name = COLUMN_MIN_PACE)
    @SerializedName("min_pace")
    public float minPace;
    /**
     * Besides being stored, version decides whether the pace getters swap maxPace and minPace. It
     * defaults to 0, so a fresh record falls on the swapped side.
     */
    @Column(name = COLUMN_VERSION)
    @SerializedName("version")
    public int version;
    @Column(name = COLUMN_ALTITUDE_ASCEND)
    @SerializedName("altitude_ascend")
    public int altitudeAscend;
    @Column(name = COLUMN_ALTITUDE_DESCEND)
    @SerializedName("altitude_descend")
    public int altitudeDescend;
    @Column(name = COLUMN_AVG_STRIDE_LENGTH)
    @SerializedName("avg_stride_length")
    public int avgStrideLength;

    /**
     * Column only. The JSON key "avg_frequency" is bound to the float sourceAvgFrequency, so
     * parsing JSON leaves this int at 0.
     */
    @Column(name = COLUMN_AVG_FREQUENCY)
    public int avgFrequency;
    @Column(name = COLUMN_MAX_FREQUENCY)
    @SerializedName("max_frequency")
    public int maxFrequency;
    @Column(name = COLUMN_MAX_ALTITUDE)
    @SerializedName("max_altitude")
    public int maxAltitude;
    @Column(name = COLUMN_MIN_ALTITUDE)
    @SerializedName("min_altitude")
    public int minAltitude;
    /**
     * The field name differs from both its column and its JSON key, "distance_ascend". Queries
     * must use COLUMN_DISTANCE_ASCEND, not the field name.
     */
    @Column(name = COLUMN_DISTANCE_ASCEND)
    @SerializedName("distance_ascend")
    public int climbDisAscend;
    @Column(name = COLUMN_CLIMB_DIS_DESCEND)
    @SerializedName("climb_dis_descend")
    public int climbDisDescend;
    @Column(name = COLUMN_CLIMB_DIS_ASCEND_TIME)
    @SerializedName("climb_dis_ascend_time")
    public int climbDisAscendTime;
    /**
     * Column only. The JSON key "avg_heart_rate" fills the float sourceAvgHR, so avgHr stays 0
     * after parsing unless it is set separately.
     */
    @Column(name = COLUMN_AVG_HEART_RATE)
    public int avgHr;
    @Column(name = COLUMN_AVG_PACE)
    @SerializedName("avg_pace")
    public float avgPace;
    @Column(name = COLUMN_PARENT_TRACK_ID)
    @SerializedName("parent_trackid")
    public long parentTrackId;//嵌套运动的父运动ID
    /**
     * The JSON value stays a raw string here and has no column, so it is lost once the record is
     * saved and loaded back. Nothing in this class turns it into childList.
     */
    @SerializedName("child_list")
    public String childListData;
    /**
     * Has neither a column nor a SerializedName. It stays null until setChildList is called, and
     * Gson would use the field name if it ever serialized it.
     */
    public List<ChildItem> childList;

    /**
     * Both heart-rate extremes come only from JSON. They are not columns, so a record loaded from
     * the table has them at 0.
     */
    @SerializedName("min_heart_rate")
    public int minHR;
    @SerializedName("max_heart_rate")
    public int maxHR;

    /**
     * -1 marks a value that was not reported. Gson runs the no-argument constructor and field
     * initializers, so JSON without "te" leaves -1, while an explicit 0 stays 0.
     */
    @SerializedName("te")
    public int teValue = -1;

    /**
     * Only the stroke total is stored, under the column "strokes". The forehand, backhand and
     * serve counts below exist only as JSON fields.
     */
    @Column(name = COLUMN_STROKES)
    @SerializedName("strokes")
    public int tennisStrokes;
    @SerializedName("fore_hand")
    public int tennisForeHand;
    @SerializedName("back_hand")
    public int tennisBackHand;
    @SerializedName("serve")
    public int tennisServe;

    /**
     * JSON only. It is not persisted, so it reads 0 after a load from the table.
     */
    @SerializedName("second_half_start_time")
    public int halfStartTime;

    /**
     * JSON only, defaulting to 0 when the key is absent.
     */
    @SerializedName("unit")
    public int unit = 0;

    @SerializedName("extra")
    public String extra; //额外数据

    /**
     * Both stored and parsed. Its default of 0 applies when JSON omits the key.
     */
    @Column(name = COLUMN_SPORT_MODE)
    @SerializedName("sport_mode")
    public int sportMode = 0;
    /**
     * The downhill count and the next field are JSON only. Note that the JSON key for
     * maxDownhillFallMileage is spelled "downhill_max_altitude_desend".
     */
    @SerializedName("downhill_num")
    public int downhillNumber;

    @SerializedName("downhill_max_altitude_desend")
    public int maxDownhillFallMileage;

    //总卡路里
    @SerializedName("calorie")
    public float sourceCalorie;

    //平均心率
    @SerializedName("avg_heart_rate")
    public float sourceAvgHR;

    //平均频率
    @SerializedName("avg_frequency")
    public float sourceAvgFrequency;

    //跳绳-总个数
    @SerializedName("rope_skipping_count")
    public int ropeSkippingCount;

    //跳绳-休息时间
    @SerializedName("rope_skipping_rest_time")
    public long ropeSkippingRestTime;

    //跳绳-平均频率
    @SerializedName("rope_skipping_avg_frequency")
    public int ropeSkippingAvgFrequency;

    //跳绳-最大频率
    @SerializedName("rope_skipping_max_frequency")
    public int ropeSkippingMaxFrequency;

    //距离
    @SerializedName("dis")
    public float sourceDistance;

    //游泳-总趟数
    @SerializedName("total_trips")
    public int swimTurns;

    //游泳-总划数
    @SerializedName("total_strokes")
    public int swimStrokes;

    //游泳-SWOLF值
    @SerializedName("swolf")
    public int swimSWOLF;

    //游泳-泳池长度
    @SerializedName("swim_pool_length")
    public int swimPoolLength;

    //游泳-泳姿
    @SerializedName("swim_style")
    public int swimStyle;

    //游泳-平均每划距离
    @SerializedName("avg_distance_per_stroke")
    public float swimDistancePerStroke;

    //游泳-平均划频
    @SerializedName("avg_stroke_speed")
    public float swimAvgStrokeSpeed;

    //游泳-最大划频
    @SerializedName("max_stroke_speed")
    public float swimMaxStrokeSpeed;

    /**
     * Column only with no JSON key. It stays null after Gson parsing until set directly.
     */
    @Column(name = COLUMN_SOURCE_DATA)
    public String sourceData;

    /**
     * JSON only. It is kept as an unparsed string and not stored as a column.
     */
    @SerializedName("marathon")
    public String marathon;

    /**
     * Eight swim fields start at -1 so that "not reported" can be told apart from a real 0. None
     * of them is a column, so an object made by this constructor and filled from a table row keeps
     * -1 in all eight. Gson also uses this constructor, so JSON lacking a swim key leaves -1 for
     * it.
     */
    public SportSummary() {
        this.swimSWOLF = -1;
        this.swimStrokes = -1;
        this.swimTurns = -1;
        this.swimAvgStrokeSpeed = -1;
        this.swimMaxStrokeSpeed = -1;
        this.swimDistancePerStroke = -1;
        this.swimPoolLength = -1;
        this.swimStyle = -1;
    }

    public int getAltitudeAscend() {
        return altitudeAscend;
    }

    public int getAltitudeDescend() {
        return altitudeDescend;
    }

    public int getAvgCadence() {
        return avgCadence;
    }

    public int getAvgFrequency() {
        return avgFrequency;
    }

    /**
     * Returns the stored int column, not the float sourceAvgHR parsed from JSON.
     */
    public int getAvgHr() {
        return avgHr;
    }

    public float getAvgPace() {
        return avgPace;
    }

    public int getAvgStrideLength() {
        return avgStrideLength;
    }

    public String getBindDevice() {
        return bindDevice;
    }

    /**
     * Returns the int column, which JSON parsing does not fill; the parsed calorie value is in
     * getSourceCalorie.
     */
    public int getCal() {
        return cal;
    }

    /**
     * May be null, since nothing in this class builds the list from childListData.
     */
    public List<ChildItem> getChildList() {
        return childList;
    }

    public String getChildListData() {
        return childListData;
    }

    public String getCity() {
        return city;
    }

    public int getClimbDisAscend() {
        return climbDisAscend;
    }

    public int getClimbDisAscendTime() {
        return climbDisAscendTime;
    }

    public int getClimbDisDescend() {
        return climbDisDescend;
    }

    public int getClimbDisDescendTime() {
        return climbDisDescendTime;
    }

    public String getDate() {
        return date;
    }

    /**
     * Reads the int distance column; the float sourceDistance holds the value Gson read from JSON
     * "dis".
     */
    public int getDis() {
        return distance;
    }

    public int getDownhillNumber() {
        return downhillNumber;
    }

    public long getEndtime() {
        return endtime;
    }

    public String getExtra() {
        return extra;
    }

    public int getFlightRatio() {
        return flightRatio;
    }

    public int getForefootRatio() {
        return forefootRatio;
    }

    public int getHalfStartTime() {
        return halfStartTime;
    }

    public int getLandingTime() {
        return landingTime;
    }

    public String getLocation() {
        return location;
    }

    public String getMarathon() {
        return marathon;
    }

    public int getMaxAltitude() {
        return maxAltitude;
    }

    public int getMaxCadence() {
        return maxCadence;
    }

    public int getMaxDownhillFallMileage() {
        return maxDownhillFallMileage;
    }

    public int getMaxFrequency() {
        return maxFrequency;
    }

    public int getMaxHR() {
        return maxHR;
    }

    // Records up to version 14 store max and min pace swapped
    public float getMaxPace() {
        // version defaults to 0, so records that never had it set take this branch too. Example:
        // with maxPace 5.0 and minPace 8.5, version 14 returns 8.5 and version 15 returns 5.0.
        if (version <= 14) {
            return minPace;
        }
        return maxPace;
    }

    public int getMinAltitude() {
        return minAltitude;
    }

    public int getMinHR() {
        return minHR;
    }

    /**
     * Mirrors getMaxPace with the same "<= 14" test, so the two values always swap together.
     * Changing the threshold in only one getter would make both return the same field.
     */
    public float getMinPace() {
        if (version <= 14) {
            return maxPace;
        }
        return minPace;
    }

    public long getParentTrackId() {
        return parentTrackId;
    }

    public int getRopeSkippingAvgFrequency() {
        return ropeSkippingAvgFrequency;
    }

    public int getRopeSkippingCount() {
        return ropeSkippingCount;
    }

    public int getRopeSkippingMaxFrequency() {
        return ropeSkippingMaxFrequency;
    }

    public long getRopeSkippingRestTime() {
        return ropeSkippingRestTime;
    }

    public int getRuntime() {
        return runtime;
    }

    public String getSource() {
        return source;
    }

    public float getSourceAvgFrequency() {
        return sourceAvgFrequency;
    }

    public float getSourceAvgHR() {
        return sourceAvgHR;
    }

    public float getSourceCalorie() {
        return sourceCalorie;
    }

    public String getSourceData() {
        return sourceData;
    }

    public float getSourceDistance() {
        return sourceDistance;
    }

    public int getSportMode() {
        return sportMode;
    }

    public float getSwimAvgStrokeSpeed() {
        return swimAvgStrokeSpeed;
    }

    public float getSwimDistancePerStroke() {
        return swimDistancePerStroke;
    }

    public float getSwimMaxStrokeSpeed() {
        return swimMaxStrokeSpeed;
    }

    public int getSwimPoolLength() {
        return swimPoolLength;
    }

    public int getSwimSWOLF() {
        return swimSWOLF;
    }

    public int getSwimStrokes() {
        return swimStrokes;
    }

    /**
     * -1 when the style was never reported, as set by the constructor.
     */
    public int getSwimStyle() {
        return swimStyle;
    }

    public int getSwimTurns() {
        return swimTurns;
    }

    public int getSynced() {
        return synced;
    }

    /**
     * Returns -1 when the JSON had no "te" key, and always -1 for a record that was only loaded
     * from the table.
     */
    public int getTeValue() {
        return teValue;
    }

    public int getTennisBackHand() {
        return tennisBackHand;
    }


    public int getTennisForeHand() {
        return tennisForeHand;
    }


    public int getTennisServe() {
        return tennisServe;
    }


    public int getTennisStrokes() {
        return tennisStrokes;
    }

    public int getTotalStep() {
        return totalStep;
    }

    /**
     * The same value toString multiplies by 1000 when formatting a date.
     */
    public long getTrackid() {
        return trackid;
    }

    public int getType() {
        return type;
    }

    public int getUnit() {
        return unit;
    }

    public int getVersion() {
        return version;
    }

    public void setAltitudeAscend(int altitudeAscend) {
        this.altitudeAscend = altitudeAscend;
    }

    public void setAltitudeDescend(int altitudeDescend) {
        this.altitudeDescend = altitudeDescend;
    }

    public void setAvgCadence(int avgCadence) {
        this.avgCadence = avgCadence;
    }

    public void setAvgFrequency(int avgFrequency) {
        this.avgFrequency = avgFrequency;
    }

    public void setAvgHr(int avgHr) {
        this.avgHr = avgHr;
    }

    public void setAvgPace(float avgPace) {
        this.avgPace = avgPace;
    }

    public void setAvgStrideLength(int avgStrideLength) {
        this.avgStrideLength = avgStrideLength;
    }

    public void setBindDevice(String bindDevice) {
        this.bindDevice = bindDevice;
    }

    public void setCal(int cal) {
        this.cal = cal;
    }

    /**
     * Does not update childListData, so the string and the list can disagree.
     */
    public void setChildList(List<ChildItem> childList) {
        this.childList = childList;
    }

    /**
     * Does not rebuild childList from the new string.
     */
    public void setChildListData(String childListData) {
        this.childListData = childListData;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setClimbDisAscend(int climbDisAscend) {
        this.climbDisAscend = climbDisAscend;
    }

    public void setClimbDisAscendTime(int climbDisAscendTime) {
        this.climbDisAscendTime = climbDisAscendTime;
    }

    public void setClimbDisDescend(int climbDisDescend) {
        this.climbDisDescend = climbDisDescend;
    }

    public void setClimbDisDescendTime(int climbDisDescendTime) {
        this.climbDisDescendTime = climbDisDescendTime;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Writes the stored int column only; sourceDistance keeps its own value.
     */
    public void setDis(int distance) {
        this.distance = distance;
    }

    public void setDownhillNumber(int downhillNumber) {
        this.downhillNumber = downhillNumber;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setFlightRatio(int flightRatio) {
        this.flightRatio = flightRatio;
    }

    public void setForefootRatio(int forefootRatio) {
        this.forefootRatio = forefootRatio;
    }

    public void setHalfStartTime(int halfStartTime) {
        this.halfStartTime = halfStartTime;
    }

    public void setLandingTime(int landingTime) {
        this.landingTime = landingTime;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMarathon(String marathon) {
        this.marathon = marathon;
    }

    public void setMaxAltitude(int maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    public void setMaxCadence(int maxCadence) {
        this.maxCadence = maxCadence;
    }

    public void setMaxDownhillFallMileage(int maxDownhillFallMileage) {
        this.maxDownhillFallMileage = maxDownhillFallMileage;
    }

    public void setMaxFrequency(int maxFrequency) {
        this.maxFrequency = maxFrequency;
    }

    public void setMaxHR(int maxHR) {
        this.maxHR = maxHR;
    }

    /**
     * Writes the raw field with no swap. On a record at version 14 or lower, setMaxPace(x)
     * followed by getMaxPace() returns the minPace field, not x.
     */
    public void setMaxPace(float maxPace) {
        this.maxPace = maxPace;
    }

    public void setMinAltitude(int minAltitude) {
        this.minAltitude = minAltitude;
    }

    public void setMinHR(int minHR) {
        this.minHR = minHR;
    }

    /**
     * Same caveat as setMaxPace: with version 14 or lower, getMinPace reads the maxPace field, so
     * this value comes back from getMaxPace instead.
     */
    public void setMinPace(float minPace) {
        this.minPace = minPace;
    }

    public void setParentTrackId(long parentTrackId) {
        this.parentTrackId = parentTrackId;
    }

    public void setRopeSkippingAvgFrequency(int ropeSkippingAvgFrequency) {
        this.ropeSkippingAvgFrequency = ropeSkippingAvgFrequency;
    }

    public void setRopeSkippingCount(int ropeSkippingCount) {
        this.ropeSkippingCount = ropeSkippingCount;
    }

    public void setRopeSkippingMaxFrequency(int ropeSkippingMaxFrequency) {
        this.ropeSkippingMaxFrequency = ropeSkippingMaxFrequency;
    }

    public void setRopeSkippingRestTime(long ropeSkippingRestTime) {
        this.ropeSkippingRestTime = ropeSkippingRestTime;
    }

    public void setRuntime(int runtime) {
        this.runtime = runtime;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceAvgFrequency(float sourceAvgFrequency) {
        this.sourceAvgFrequency = sourceAvgFrequency;
    }

    public void setSourceAvgHR(float sourceAvgHR) {
        this.sourceAvgHR = sourceAvgHR;
    }

    public void setSourceCalorie(float sourceCalorie) {
        this.sourceCalorie = sourceCalorie;
    }

    public void setSourceData(String sourceData) {
        this.sourceData = sourceData;
    }

    public void setSourceDistance(float sourceDistance) {
        this.sourceDistance = sourceDistance;
    }

    public void setSportMode(int sportMode) {
        this.sportMode = sportMode;
    }

    public void setSwimAvgStrokeSpeed(float swimAvgStrokeSpeed) {
        this.swimAvgStrokeSpeed = swimAvgStrokeSpeed;
    }

    public void setSwimDistancePerStroke(float swimDistancePerStroke) {
        this.swimDistancePerStroke = swimDistancePerStroke;
    }

    public void setSwimMaxStrokeSpeed(float swimMaxStrokeSpeed) {
        this.swimMaxStrokeSpeed = swimMaxStrokeSpeed;
    }

    public void setSwimPoolLength(int swimPoolLength) {
        this.swimPoolLength = swimPoolLength;
    }

    public void setSwimSWOLF(int swimSWOLF) {
        this.swimSWOLF = swimSWOLF;
    }

    public void setSwimStrokes(int swimStrokes) {
        this.swimStrokes = swimStrokes;
    }

    public void setSwimStyle(int swimStyle) {
        this.swimStyle = swimStyle;
    }

    public void setSwimTurns(int swimTurns) {
        this.swimTurns = swimTurns;
    }

    public void setSynced(int synced) {
        this.synced = synced;
    }

    /**
     * Setting -1 restores the "not reported" marker used by the default.
     */
    public void setTeValue(int teValue) {
        this.teValue = teValue;
    }

    public void setTennisBackHand(int tennisBackHand) {
        this.tennisBackHand = tennisBackHand;
    }

    public void setTennisForeHand(int tennisForeHand) {
        this.tennisForeHand = tennisForeHand;
    }

    public void setTennisServe(int tennisServe) {
        this.tennisServe = tennisServe;
    }

    public void setTennisStrokes(int tennisStrokes) {
        this.tennisStrokes = tennisStrokes;
    }

    public void setTotalStep(int totalStep) {
        this.totalStep = totalStep;
    }

    /**
     * trackid, source and type form the unique group. Setting them to match another stored row
     * makes the next save collide with that row under the REPLACE rule.
     */
    public void setTrackid(long trackid) {
        this.trackid = trackid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    /**
     * Changes how the pace getters read fields that are already stored, without moving values.
     * Raising version from 14 to 15 flips which field getMaxPace returns.
     */
    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // The leading newline puts each record on its own line when several are joined. Each
        // numeric value is printed raw and then, after "|", in formatted form.
        StringBuilder builder = new StringBuilder();
        builder.append("\n<TrackID : ");
        // trackid is scaled by 1000 before being formatted as a date; for example, 1500000000 is
        // passed as 1500000000000. The product is a long, so it does not overflow int.
        builder.append(trackid).append("|").append(TimeUtil.formatDateTime(trackid * 1000, TimeUtil.PATTERN_YMDHMS));
        builder.append(", End : ").append(endtime);
        builder.append(", Type : ").append(type);
        builder.append(", Runtime : ").append(runtime).append("|").append(TimeUtil.formatDuration(runtime));
        // Dividing by 1000.0 keeps the fraction: 5234 becomes 5.234 before formatting to two
        // decimals, whereas integer division would give 5.
        builder.append(", Dis : ").append(distance).append("|")
                .append(NumberFormatter.formatDouble2String(distance / 1000.0, 2));
        builder.append(", Cal : ").append(cal);
        builder.append(", AvgHR : ").append(avgHr);
        builder.append(", V : ").append(version);
        builder.append(", Parent : ").append(parentTrackId).append(">");
        return builder.toString();
    }

    /**
     * Prints the raw maxPace and minPace fields, so on version 14 or lower they appear swapped
     * compared with the getters. The swim, rope-skipping, source* and sourceData fields are not
     * included, and childList prints as "null" when unset.
     */
    public String toStringAll() {
        final StringBuilder sb = new StringBuilder();
        sb.append("\n<")
                .append("trackid=").append(trackid)
                .append(", source='").append(source).append('\'')
                .append(", dis=").append(distance)
                .append(", cal=").append(cal)
                .append(", endtime=").append(endtime)
                .append(", runtime=").append(runtime)
                .append(", avgPace=").append(avgPace)
                .append(", avgFrequency=").append(avgFrequency)
                .append(", type=").append(type)
                .append(", location='").append(location).append('\'')
                .append(", city='").append(city).append('\'')
                .append(", forefootRatio=").append(forefootRatio)
                .append(", bindDevice='").append(bindDevice).append('\'')
                .append(", maxPace=").append(maxPace)
                .append(", minPace=").append(minPace)
                .append(", version=").append(version)
                .append(", altitudeAscend=").append(altitudeAscend)
                .append(", altitudeDescend=").append(altitudeDescend)
                .append(", totalStep=").append(totalStep)
                .append(", avgStrideLength=").append(avgStrideLength)
                .append(", maxFrequency=").append(maxFrequency)
                .append(", maxAltitude=").append(maxAltitude)
                .append(", minAltitude=").append(minAltitude)
                .append(", lapDistance=").append(lapDistance)
                .append(", climbDisDescend=").append(climbDisDescend)
                .append(", climbDisAscendTime=").append(climbDisAscendTime)
                .append(", climbDisDescendTime=").append(climbDisDescendTime)
                .append(", climbDisAscend=").append(climbDisAscend)
                .append(", maxCadence=").append(maxCadence)
                .append(", avgCadence=").append(avgCadence)
                .append(", landingTime=").append(landingTime)
                .append(", flightRatio=").append(flightRatio)
                .append(", avgHr=").append(avgHr)
                .append(", date='").append(date).append('\'')
                .append(", synced=").append(synced)
                .append(", ChildList : ").append(childList)
                .append(", MaxHR : ").append(maxHR)
                .append(", MinHR : ").append(minHR)
                .append(", TE : ").append(teValue)
                .append(", unit : ").append(unit)
                .append(", extra : ").append(extra)
                .append(", sportMode :").append(sportMode)
                .append(", downhillNumber :").append(downhillNumber)
                .append(", maxDownhillFallMileage :").append(maxDownhillFallMileage)
                .append(", tennisStrokes :").append(tennisStrokes)
                .append(", tennisForeHand :").append(tennisForeHand)
                .append(", tennisBackHand :").append(tennisBackHand)
                .append(", tennisServe :").append(tennisServe)
                .append(", halfStartTime :").append(halfStartTime)
                .append(", marathon=").append(marathon)
                .append('>');
        return sb.toString();
    }


}
