/*
 * Keeps the device, locale and serial details that a firmware update check sends, and turns them
 * into query parameters and headers for one shared HTTP client. A single Cloud lives in a static
 * field. Callers set version, serial and locale values first, and getQueryParams then copies them
 * into each request's parameters, using defaults for an empty country or language. The update URL
 * is either a production or a staging host, chosen by a system property, with a separate pair of
 * hosts for overseas users.
 */
package com.normezo.watch.ota.cloud;

import android.content.Context;
import android.os.SystemProperties;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.normezo.watch.companion.cloud.HostManager;
import com.normezo.watch.ota.utils.HmdsLog;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class Cloud {
    public static final String LANG = "lang";
    public static final String COUNTRY = "country";
    public static final String ROM_VERSION = "firmwareVersion";
    public static final String DEVICE_VERSION = "deviceVersion";
    public static final String SENSOR_TYPE = "sensorType";
    public static final String SENSOR_VERSION = "sensorVersion";
    public static final String APP_NAME = "appName";
    public static final String APP_VERSION = "appVersion";
    public static final String SN = "sn";

    public static Cloud instance;
    public String firmwareVersion = "";
    public String deviceVersion = "";
    public String sensorVersion = "";
    public String country = "";
    public String lang = "";
    public String sn = "";

    public Context context;
    public OkHttpClient client;

    /**
     * Returns null for a null response. Otherwise it reads the whole body as text, which consumes
     * it, so call it at most once per response.
     */
    public static String responseBody(@Nullable Response response) throws IOException {
        String body = null;
        if (response != null) {
            body = response.body().string();
        }
        return body;
    }

    public static JSONObject responseData(@NonNull JSONObject body) throws JSONException {
        return body.getJSONObject("data");
    }

    /**
     * A body counts as successful only when its integer code field equals 200. A missing or
     * non-numeric code throws JSONException instead of returning false.
     */
    public static boolean responseOK(@NonNull JSONObject body) throws JSONException {
        int code = body.getInt("code");
        return code == 200;
    }

    /**
     * Creates the shared instance on first use. Later calls only replace its Context and keep the
     * client and every value set before.
     */
    public static Cloud get(Context context) {
        if (instance == null) {
            instance = new Cloud(context);
        } else {
            instance.context = context;
        }
        return instance;
    }


    public void setCurrentSysInfo(String firmwareVersion, String deviceVersion, String sensorVersion) {
        this.firmwareVersion = firmwareVersion;
        this.deviceVersion = deviceVersion;
        this.sensorVersion = sensorVersion;
    }

    public void setSN(String sn) {
        this.sn = sn;
    }

    public void setCountryInfo(String lang, String country) {
        this.country = country;
        this.lang = lang;
    }

    public static void logResponse(@Nullable Response response, String body) {
        StringBuilder builder = new StringBuilder();
        builder.append("Response : ");
        builder.append(response);
        builder.append(", Body : ");
        builder.append(body);
        HmdsLog.d("Cloud", builder.toString());
    }

    public Cloud() {
    }

    /**
     * Only this constructor builds the client, with 300-second connect and read timeouts. The
     * no-argument constructor leaves client null, so getClient then returns null.
     */
    public Cloud(Context context) {
        this.context = context;
        client = new OkHttpClient();
        client.setConnectTimeout(300, TimeUnit.SECONDS);
        client.setReadTimeout(300, TimeUnit.SECONDS);
    }


    public OkHttpClient getClient() {
        return client;
    }

    /**
     * Returns a copy, so callers can change it without touching the shared header map, which still
     * gets a fresh callid on each call.
     */
    public Map<String, String> getHeaders() {
        return new HashMap<>(CommonParams.commonHeaders(context));
    }

    /**
     * Copies the shared userId map, then adds the stored version, sensor and serial values plus a
     * fixed app name, app version and sensor type. country and lang must be non-null, since equals
     * is called on them.
     */
    public Map<String, String> getQueryParams(String key) {
        Map<String, String> params = new HashMap<>(CommonParams.userIdParams(key));
        params.put(ROM_VERSION, firmwareVersion);
        params.put(APP_NAME, "com.normezo.watch");
        params.put(APP_VERSION, "1.0");
        params.put(DEVICE_VERSION, deviceVersion);
        params.put(SENSOR_TYPE, "ECG");
        params.put(SENSOR_VERSION, sensorVersion);

        // An empty country falls back to CN and an empty lang to zh_CN. For example,
        // setCountryInfo("", "US") sends country=US and lang=zh_CN.
        if (country.equals("")) {
            params.put(COUNTRY, "CN");
        } else {
            params.put(COUNTRY, country);
        }

        if (lang.equals("")) {
            params.put(LANG, "zh_CN");
        } else {
            params.put(LANG, lang);
        }

        params.put(SN, sn);

        return params;
    }

    /**
     * Uses the production URL unless the boolean system property Ota_stage is true. If reading the
     * property throws, the stack trace is printed and production is kept. Either URL then goes
     * through HostManager.resolve.
     */
    public String RomUpdateAPI() {
        String romUpdateAPI = "https://api-watch.vendor.example/devices/WATCH/hasNewVersion";
        try {
            if (SystemProperties.getBoolean("Ota_stage", false)) {
                romUpdateAPI = "https://api-watch-staging.vendor.example/devices/WATCH/hasNewVersion";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return HostManager.resolve(romUpdateAPI);
    }

    public String RomUpdateAPIForOverSea() {
        String romUpdateAPI = "https://api-watch-us.vendor.example/devices/WATCH/hasNewVersion";
        try {
            if (SystemProperties.getBoolean("Ota_stage", false)) {
                romUpdateAPI = "https://api-watch-staging-us.vendor.example/devices/WATCH/hasNewVersion";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return HostManager.resolve(romUpdateAPI);
    }

    private static final class CommonParams {
        public static Map<String, String> commonHeaders;
        public static Map<String, String> userIdMap;

        /**
         * The locale, time zone and blank fields are filled only on first use, so later locale
         * changes are not picked up. The callid (current time in milliseconds) and an empty
         * apptoken are overwritten on every call in the one map that all callers share.
         */
        public static Map<String, String> commonHeaders(Context context) {
            if (commonHeaders == null) {
                commonHeaders = new HashMap<>();
                fillDefaults(context, commonHeaders);
            }
            commonHeaders.put("callid", String.valueOf(System.currentTimeMillis()));
            commonHeaders.put("apptoken", "");
            return commonHeaders;
        }

        public static Map<String, String> userIdParams(String key) {
            if (userIdMap == null) {
                userIdMap = new HashMap<>();
            }
            userIdMap.put("userId", key);
            return userIdMap;
        }

        public static void fillDefaults(Context context, Map<String, String> map) {
            String country = Locale.getDefault().getCountry();
            String tz = TimeZone.getDefault().getID();
            String lang = Locale.getDefault().toString();
            map.put("appname", "rom");
            map.put("country", country);
            map.put("timezone", tz);
            map.put("lang", lang);
            map.put("channel", "");
            map.put("appplatform", "");
            map.put("cv", "");
            map.put("v", "");
        }
    }
}
