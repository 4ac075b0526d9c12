/*
 * Wraps Android SharedPreferences files in Box objects and offers typed get and put calls, plus
 * many static accessors that each read or write one fixed key in the default store. initDefault
 * must run before any static accessor, because all of them go through defaultBox and throw
 * NullPointerException while it is null. getBox caches further stores by file name, so repeated
 * calls share one instance. clearAll wipes the default store and every cached store. Writes go
 * through commit, so each put blocks until the file is written.
 */
package com.normezo.watch.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public final class Box {
    /**
     * Backed by the preferences file "Box". Every static key accessor below targets it, and
     * clearAll wipes it first.
     */
    public static Box defaultBox;
    /**
     * Backed by the file "NoClear". clearAll never touches this field, so its values survive a
     * clear. The exception is a getBox call with "NoClear": that caches a second Box over the same
     * file, and clearAll would then wipe it.
     */
    public static Box noClearBox;

    /**
     * Cache for getBox, keyed by file name. defaultBox and noClearBox are not in it. It is a plain
     * HashMap, and this class does no locking around it.
     */
    public static Map<String, Box> boxes = new HashMap<>();

    /**
     * Each call creates both stores afresh. Calling it again replaces the instances but points
     * them at the same files.
     */
    public static void initDefault(Context context) {
        defaultBox = new Box(context, "Box");
        noClearBox = new Box(context, "NoClear");
    }

    public static Box get() {
        return defaultBox;
    }

    public static Box getNoClear() {
        return noClearBox;
    }

    /**
     * Returns the cached Box for name, creating and caching it on first use. Later calls for the
     * same name ignore the Context they pass.
     */
    public static Box getBox(Context context, String name) {
        Box box = boxes.get(name);
        if (box == null) {
            box = new Box(context, name);
            boxes.put(name, box);
        }
        return box;
    }

    public SharedPreferences prefs;

    /**
     * Leaves prefs null, so every instance method throws NullPointerException until prefs is
     * assigned.
     */
    public Box() {
    }

    public Box(Context context, String name) {
        // MODE_PRIVATE limits the file to this app's user id.
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key is absent. For every getter here, a key stored under a different
     * type makes SharedPreferences throw ClassCastException, for example reading an int key with
     * getLong.
     */
    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    /**
     * Absent keys read as 0 here, as 0L in getLong and as false in getBoolean. Callers can tell an
     * unset key from a stored zero or false only through contains.
     */
    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    /**
     * Each put opens its own editor and commits it synchronously. The boolean result of commit is
     * not passed back to the caller.
     */
    public void put(String key, String v) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(key, v);
        e.commit();
    }

    public void put(String key, int v) {
        SharedPreferences.Editor e = prefs.edit();
        e.putInt(key, v);
        e.commit();
    }

    public void put(String key, long v) {
        SharedPreferences.Editor e = prefs.edit();
        e.putLong(key, v);
        e.commit();
    }

    public void put(String key, boolean v) {
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(key, v);
        e.commit();
    }

    /**
     * After removal, contains is false again and the getters fall back to their defaults.
     */
    public void remove(String key) {
        SharedPreferences.Editor e = prefs.edit();
        e.remove(key);
        e.commit();
    }

    /**
     * Empties the whole backing file, including keys written by other Box instances over the same
     * file.
     */
    public void clear() {
        SharedPreferences.Editor e = prefs.edit();
        e.clear();
        e.commit();
    }

    /**
     * Clears the default store first, then each cached store in HashMap iteration order.
     * noClearBox is reached only if getBox cached it. If initDefault never ran, only cached stores
     * are cleared.
     */
    public static void clearAll() {
        if (defaultBox != null) {
            Log.d("Box", "Clear : Default");
            defaultBox.clear();
        }

        for (Map.Entry<String, Box> entry : boxes.entrySet()) {
            Log.d("Box", "Clear : " + entry.getKey());
            entry.getValue().clear();
        }
    }

    /**
     * The getter returns "" when nothing was saved under this key.
     */
    public static void putAccountUserServer(String accessToken) {
        defaultBox.put("account_user_server", accessToken);
    }

    public static String getAccountUserServer() {
        return defaultBox.getString("account_user_server", "");
    }

    public static void putAccountIdServer(String refreshToken) {
        defaultBox.put("account_id_server", refreshToken);
    }

    public static String getAccountIdServer() {
        return defaultBox.getString("account_id_server", "");
    }

    /**
     * Defaults to false, so a fresh or cleared store reads as not set.
     */
    public static boolean getInitialled() {
        return defaultBox.getBoolean("Initialled");
    }

    public static void putInitialled(boolean init) {
        defaultBox.put("Initialled", init);
    }

    public static boolean getLogined() {
        return defaultBox.getBoolean("Logined");
    }

    public static void putLogined(boolean logined) {
        defaultBox.put("Logined", logined);
    }

    public static void putNewUserTag(boolean newUser) {
        defaultBox.put("isNewUser", newUser);
    }

    public static boolean getNewUserTag() {
        return defaultBox.getBoolean("isNewUser", false);
    }

    public static void putNeedVerifyMail(String verifyRequest) {
        defaultBox.put("AccountNeedVerifyMail", verifyRequest);
    }

    /**
     * Uses the one-argument getString, so this returns null rather than "" when nothing is saved.
     * Callers must null-check.
     */
    public static String getBindingDevice() {
        return defaultBox.getString("BindingDevice");
    }



    public static void putBindingDevice(String address) {
        defaultBox.put("BindingDevice", address);
    }

    /**
     * The caller supplies the default, so an unsaved state reads as def.
     */
    public static int getBindingState(int def) {
        return defaultBox.getInt("BindingState", def);
    }

    public static void putBindingState(int state) {
        defaultBox.put("BindingState", state);
    }

    public static void putSetRssiNeeded(boolean isSetRssiNeeded) {
        defaultBox.put("SetRssiNeeded", isSetRssiNeeded);
    }

    public static boolean getSetRssiNeeded() {
        return defaultBox.getBoolean("SetRssiNeeded", false);
    }

    /**
     * Returns "" when unset, unlike getBindingDevice, which returns null.
     */
    public static String getWatchRandomAddress() {
        return defaultBox.getString("WatchRandomAddress", "");
    }

    public static void putWatchRandomAddress(String address) {
        defaultBox.put("WatchRandomAddress", address);
    }

    /**
     * Stored as a long, with 0 when never saved.
     */
    public static long getLastHealthDataSyncTime() {
        return defaultBox.getLong("HealthDataSyncTime", 0);
    }

    public static void putHealthDataSyncTime(long time) {
        defaultBox.put("HealthDataSyncTime", time);
    }

    public static long getLastSportDataSyncTime() {
        return defaultBox.getLong("SportDataSyncTime", 0);
    }

    public static void putSportDataSyncTime(long time) {
        defaultBox.put("SportDataSyncTime", time);
    }

    /**
     * Stored as an int, unlike the long sync times around it, and reads -1 when unset. Reading
     * this key through getLong would throw ClassCastException.
     */
    public static int getLastWatchHealthDataSyncTime() {
        return defaultBox.getInt("LocalHealthDataSyncTime", -1);
    }

    public static void putWatchHealthDataSyncTime(int time) {
        defaultBox.put("LocalHealthDataSyncTime", time);
    }

    public static long getLastSyncCenterTime() {
        return defaultBox.getLong("SyncCenterTime", 0);
    }

    public static void putSyncCenterTime(long time) {
        defaultBox.put("SyncCenterTime", time);
    }

    /**
     * Writes 0 instead of removing the key. contains stays true, while the getter reads 0, the
     * same as never set.
     */
    public static void clearLastSyncCenterTime() {
        putSyncCenterTime(0);
    }

    public static long getLastTokenSyncTime() {
        return defaultBox.getLong("TokenSyncTime", 0);
    }

    public static void putTokenSyncTime(long time) {
        defaultBox.put("TokenSyncTime", time);
    }

    /**
     * Like clearLastSyncCenterTime, this writes 0 rather than removing the key.
     */
    public static void clearLastTokenSyncTime() {
        putTokenSyncTime(0);
    }

    public static long getLastWatchHRDataTime() {
        return defaultBox.getLong("LocalHRDataTime", 0);
    }

    public static void putLastWatchHRTime(long time) {
        defaultBox.put("LocalHRDataTime", time);
    }

    // test method:
    private static final String TEST_MODE = "TestMode";

    public static boolean getTestMode() {
        return defaultBox.getBoolean(TEST_MODE);
    }

    public static void putTestMode(boolean isTest) {
        defaultBox.put(TEST_MODE, isTest);
    }

    private static final String TEST_HOSTS = "TestHosts";

    public static boolean getTestHosts() {
        return defaultBox.getBoolean(TEST_HOSTS);
    }

    public static void putTestHosts(boolean isTest) {
        defaultBox.put(TEST_HOSTS, isTest);
    }

    public static String getPersonalBestInfo() {
        return defaultBox.getString("personal_best_info", "");
    }

    public static void putPersonalBestInfo(String pbInfo) {
        defaultBox.put("personal_best_info", pbInfo);
    }

    /**
     * An int key with a -1 default. The same type rule applies as for LocalHealthDataSyncTime.
     */
    public static void putCloudHealthDataSyncTime(int time) {
        defaultBox.put("CloudHealthDataSyncTime", time);
    }

    public static int getLastCloudHealthDataSyncTime() {
        return defaultBox.getInt("CloudHealthDataSyncTime", -1);
    }

    /**
     * Defaults to true, so this reads true until false is stored. The other getters below that
     * pass true behave the same way.
     */
    public static boolean getNeedShowNLSTip() {
        return defaultBox.getBoolean("NeedShowNLSTip", true);
    }

    public static void putNeedShowNLSTip(boolean needShowNLSTip) {
        defaultBox.put("NeedShowNLSTip", needShowNLSTip);
    }

    public static void putRunningStat(String runningStatInfo) {
        defaultBox.put("RunningStatInfo", runningStatInfo);
    }

    public static String getRunningStat() {
        return defaultBox.getString("RunningStatInfo", "");
    }

    public static boolean getUnlockOpenDialogDisplayed() {
        return defaultBox.getBoolean("UnlockOpenDialogDisplayed", true);
    }

    /**
     * Writes true, which equals the getter's default, so afterwards the flag reads as if never
     * set.
     */
    public static void clearUnlockOpenDialogDisplayed() {
        putUnlockOpenDialogDisplayed(true);
    }

    public static void putUnlockOpenDialogDisplayed(boolean isDisplayed) {
        defaultBox.put("UnlockOpenDialogDisplayed", isDisplayed);
    }

    public static boolean getInitialCloudHealthDataSynced() {
        return defaultBox.getBoolean("InitialCloudHealthDataSynced", false);
    }

    /**
     * Only ever writes true. The flag returns to false only through removal, clear or clearAll.
     */
    public static void putInitialCloudHealthDataSynced() {
        defaultBox.put("InitialCloudHealthDataSynced", true);
    }

    public static boolean getUserSavedWatchFaceSynced() {
        return defaultBox.getBoolean("UserSavedWatchFaceSyncedToWatch", false);
    }

    public static void putUserSavedWatchFaceSynced(boolean isUserSavedWatchFaceSynced) {
        defaultBox.put("UserSavedWatchFaceSyncedToWatch", isUserSavedWatchFaceSynced);
    }

    public static boolean isAgreeDoorPrivacy() {
        return defaultBox.getBoolean("agree_door_privacy", false);
    }

    public static void setAgreeDoorPrivacy(boolean isAgreePrivacy) {
        defaultBox.put("agree_door_privacy", isAgreePrivacy);
    }

    public static void putNotifySmsTipDisplay(boolean notifySmsTipDisplay) {
        defaultBox.put("notify_sms_tip", notifySmsTipDisplay);
    }

    public static boolean getNotifySmsTipDisplayed() {
        return defaultBox.getBoolean("notify_sms_tip", false);
    }

    public static void putGPSInfo(String gpsInfo) {
        defaultBox.put("gps_info", gpsInfo);
    }

    /**
     * Returns "0,0" when no value has been saved.
     */
    public static String getGPSInfo() {
        return defaultBox.getString("gps_info", "0,0");
    }

    public static boolean isShowEverestHelpCard() {
        return defaultBox.getBoolean("EverestHelpCard", true);
    }

    public static void setShowEverestHelpCard(boolean isShowEverestHelpCard) {
        defaultBox.put("EverestHelpCard", isShowEverestHelpCard);
    }

    public static boolean isShowEverestHelpDialog() {
        return defaultBox.getBoolean("EverestHelpDialog", true);
    }

    public static void setShowEverestHelpDialog(boolean isShowEverestHelpDialog) {
        defaultBox.put("EverestHelpDialog", isShowEverestHelpDialog);
    }

    public static boolean getWatchWidgetCloseDialogDisplayed() {
        return defaultBox.getBoolean("WatchWidgetCloseDialogDisplayed", true);
    }

    public static void putWatchWidgetCloseDialogDisplayed(boolean isCloseDialogDisplayed) {
        defaultBox.put("WatchWidgetCloseDialogDisplayed", isCloseDialogDisplayed);
    }

    public static String getLNTAppCode() {
        return defaultBox.getString("lnt_app_code", "");
    }

    public static void putLNTAppCode(String lntAppCode) {
        defaultBox.put("lnt_app_code", lntAppCode);
    }

    public static String getLNTCityCode() {
        return defaultBox.getString("lnt_city_code", "");
    }

    public static void putLNTCityCode(String lntCityCode) {
        defaultBox.put("lnt_city_code", lntCityCode);
    }

    public static void setMapType(int mapType) {
        defaultBox.put("MapType", mapType);
    }

    /**
     * Returns 1 when no map type was saved.
     */
    public static int getMapType() {
        return defaultBox.getInt("MapType", 1);
    }

    public static void putSportSyncSessionId(long id) {
        defaultBox.put("sport_sync_first_session_id", id);
    }

    public static long getSportSyncSessionId() {
        // Returns -1 when unset, which no saved non-negative id can match.
        return defaultBox.getLong("sport_sync_first_session_id", -1);
    }

    public static void putSportSyncFirstTrackId(long id) {
        defaultBox.put("sport_sync_first_trackid", id);
    }

    public static long getSportSyncTrackId() {
        return defaultBox.getLong("sport_sync_first_trackid", -1);
    }

    /**
     * The key is email followed by "_FeedbackContact", so each email keeps its own contact. A null
     * email gives the key "null_FeedbackContact" by string concatenation. Returns null when unset.
     */
    public static String getFeedbackContact(String email) {
        return defaultBox.getString(email + "_FeedbackContact");
    }

    public static void putFeedbackContact(String email, String contact) {
        defaultBox.put(email + "_FeedbackContact", contact);
    }

    public static void putLoginHistory(String emails) {
        defaultBox.put("login_email_history", emails);
    }

    public static String getLoginHistory() {
        return defaultBox.getString("login_email_history", "");
    }

    public static String getDiscoveryData() {
        return defaultBox.getString("user_discovery_ad", "");
    }

    public static void putDiscoveryData(String adData) {
        defaultBox.put("user_discovery_ad", adData);
    }

    public static String getDiscoveryPopIds() {
        return defaultBox.getString("user_discovery_pop_ids", "");
    }

    public static void putDiscoveryPopIds(String popIds) {
        defaultBox.put("user_discovery_pop_ids", popIds);
    }

    /**
     * The key is "page_version_" plus type. Returns "" when unset.
     */
    public static String getAgreementVersion(String type) {
        return defaultBox.getString("page_version_" + type, "");
    }

    public static void putAgreementVersion(String type, String version) {
        defaultBox.put("page_version_" + type, version);
    }

    /**
     * Removes the key outright, so afterwards the getter returns "" and contains reports false.
     */
    public static void removeAgreementVersion(String type) {
        defaultBox.remove("page_version_" + type);
    }

    public static boolean getAlipayBindStatus() {
        return defaultBox.getBoolean("AlipayBindStatus");
    }

    public static void setAlipayBindStatus(boolean isBind) {
        defaultBox.put("AlipayBindStatus", isBind);
    }

    /**
     * Returns null when unset, because it uses the one-argument getString. The user id getter
     * below and getUserInfo behave the same way.
     */
    public static String getAlipayNickName() {
        return defaultBox.getString("AlipayNickName");
    }

    public static void setAlipayNickName(String nickName) {
        defaultBox.put("AlipayNickName", nickName);
    }

    public static String getAlipayUserId() {
        return defaultBox.getString("AlipayUserId");
    }

    public static void setAlipayUserId(String userId) {
        defaultBox.put("AlipayUserId", userId);
    }

    public static String getAmazfitHost() {
        return defaultBox.getString("app_amazfit_host", "");
    }

    public static void putAmazfitHost(String appHost) {
        defaultBox.put("app_amazfit_host", appHost);
    }

    public static String getMiHost() {
        return defaultBox.getString("app_mi_host", "");
    }

    public static void putMiHost(String appHost) {
        defaultBox.put("app_mi_host", appHost);
    }

    public static String getWatchHost() {
        return defaultBox.getString("app_watch_host", "");
    }

    public static void putWatchHost(String appHost) {
        defaultBox.put("app_watch_host", appHost);
    }

    public static boolean getContactTipDisplayed() {
        return defaultBox.getBoolean("ContactTipDisplayed", false);
    }

    public static void putContactTipDisplayed(boolean isDisplayed) {
        defaultBox.put("ContactTipDisplayed", isDisplayed);
    }

    public static long getLastUpgradeCheckTime() {
        // Uses getLong without a default, so an unset value reads as 0.
        return defaultBox.getLong("lastUpgradeCheckTime");
    }

    public static void putLastUpgradeCheckTime(long lastCheckTime) {
        defaultBox.put("lastUpgradeCheckTime", lastCheckTime);
    }

    public static String getUserCancelRomUpdateVersion() {
        return defaultBox.getString("UserCancelRomUpdateVersion", "");
    }

    public static void putUserCancelRomUpdateVersion(String version) {
        defaultBox.put("UserCancelRomUpdateVersion", version);
    }

    public static long getLastDownloadId() {
        // Returns -1 when no id has been saved.
        return defaultBox.getLong("last_download_id", -1);
    }

    public static void putLastDownloadId(long downloadId) {
        defaultBox.put("last_download_id", downloadId);
    }

    public static String getUserInfo() {
        return defaultBox.getString("UserInfo");
    }

    public static void putUserInfo(String userInfo) {
        defaultBox.put("UserInfo", userInfo);
    }

    public static boolean getNeedForceUpgrade() {
        return defaultBox.getBoolean("needForceUpgrade", false);
    }

    public static void putNeedForceUpgrade(boolean needForceUpgrade) {
        defaultBox.put("needForceUpgrade", needForceUpgrade);
    }

    public static void putUserAgeCheckTime(long time) {
        defaultBox.put("UserAgeCheckTime", time);
    }

    public static long getUserAgeCheckTime() {
        return defaultBox.getLong("UserAgeCheckTime", 0);
    }

    public static boolean getWhiteListTipDisplayed() {
        return defaultBox.getBoolean("WhiteListTipDisplayedNew", false);
    }

    public static void putWhiteListTipDisplayed(boolean isDisplayed) {
        defaultBox.put("WhiteListTipDisplayedNew", isDisplayed);
    }

    public static boolean getInitCloudSportSynced() {
        return defaultBox.getBoolean("InitCloudSportSynced", false);
    }

    /**
     * Only ever writes true, like putInitialCloudHealthDataSynced.
     */
    public static void putInitCloudSportSynced() {
        defaultBox.put("InitCloudSportSynced", true);
    }

    /**
     * The long from getLong is autoboxed, so this never returns null. An unset value reads as -1.
     */
    public static Long getPBMetricUnconfirmedTrackId() {
        return defaultBox.getLong("pb_metric_unconfirmed_trackid", -1);
    }

    public static void putPBMetricUnconfirmedTrackId(long unconfirmedTrackId) {
        defaultBox.put("pb_metric_unconfirmed_trackid", unconfirmedTrackId);
    }

    public static Long getPBImperialUnconfirmedTrackId() {
        return defaultBox.getLong("pb_imperial_unconfirmed_trackid", -1);
    }

    public static void putPBImperialUnconfirmedTrackId(long unconfirmedTrackId) {
        defaultBox.put("pb_imperial_unconfirmed_trackid", unconfirmedTrackId);
    }

    public static boolean getPBTipDisplayed() {
        return defaultBox.getBoolean("displayed_pb_tip", false);
    }

    public static void putPBTipDisplayed(boolean isPBTipDisplayed) {
        defaultBox.put("displayed_pb_tip", isPBTipDisplayed);
    }

    public static boolean getDelNotiKeyWordDialogDisplayed() {
        return defaultBox.getBoolean("DelNotiKeyWordDialogDisplayed", true);
    }

    public static void putDelNotiKeyWordDialogDisplayed(boolean isDialogDisplayed) {
        defaultBox.put("DelNotiKeyWordDialogDisplayed", isDialogDisplayed);
    }

    /**
     * Stored under the key "MapMileStoneType", with a default of 1.
     */
    public static int getMapMileStoneFlag() {
        return defaultBox.getInt("MapMileStoneType", 1);
    }

    public static void putMapMileStoneFlag(int flag) {
        defaultBox.put("MapMileStoneType", flag);
    }
}
