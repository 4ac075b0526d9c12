/*
 * Asks the update server whether newer watch firmware exists and fills a RomInfo from the reply.
 * The setters forward serial, locale and version details to the shared Cloud and keep the uid,
 * token and overseas flag here. getRomInfo builds a GET request from them and runs it
 * synchronously. It returns 0 when an update is found, 1 for a null uid, a non-200 status, an
 * empty body or a null fileUrl, and -1 when the call or JSON parsing throws.
 */
package com.normezo.watch.ota.cloud;

import android.content.Context;
import android.provider.Settings;

import androidx.annotation.Nullable;

import com.normezo.watch.ota.utils.HmdsLog;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RomInfoApi {
    private static final String TAG = "HmOta-CloudRomApi";
    public Cloud cloud;
    public String userToken = null;
    public String uid = "";
    public boolean overSea = false;

    public RomInfoApi(Context context) {
        cloud = Cloud.get(context);
        // Starts with the user_token value from secure settings. setAppTokens, or the token
        // argument of getRomInfo, can replace it.
        userToken = Settings.Secure.getString(context.getContentResolver(), "user_token");
    }

    /**
     * set the uid to connect to the server.
     *
     * @param uid currernt uid
     */
    public void setCurrentUid(String uid) {
        this.uid = uid;
    }

    /**
     * set if need switch to oversea server
     *
     * @param isOverSea oversea flag
     */
    public void setOverSeaUser(boolean isOverSea) {
        this.overSea = isOverSea;
    }

    /**
     * set app tokens,used to authorize with the server
     *
     * @param token token
     */
    public void setAppTokens(String token) {
        userToken = token;
    }

    /**
     * set the sn to connect to the server.
     *
     * @param sn currernt sn
     */
    public void setSerialNum(String sn) {
        cloud.setSN(sn);
    }

    /**
     * set the country/Lang info of current system
     *
     * @param lang language name
     * @param country country code
     */
    public void setCountryInfo(String lang, String country) {
        cloud.setCountryInfo(lang,country);
    }

    /**
     * set the info of current system
     *
     * @param firmwareVersion Firmware version code
     * @param deviceVersion   Device version code
     * @param sensorVersion   Sensor version code
     */
    public void setCurrentSysInfo(String firmwareVersion, String deviceVersion, String sensorVersion) {
        cloud.setCurrentSysInfo(firmwareVersion, deviceVersion, sensorVersion);
    }

    public int getRomInfo(RomInfo romInfo) {
        return getRomInfo(romInfo, userToken);
    }

    /**
     * Runs the call on the calling thread, so it can block for as long as the client's timeouts
     * allow.
     */
    public int getRomInfo(RomInfo romInfo, String token) {
        int retInfo = -1;
        HmdsLog.i(TAG, "check rom info");
        OkHttpClient client = cloud.getClient();
        Response response = null;
        Request request = null;

        // uid starts as an empty string, so this check only stops a uid that was explicitly set to
        // null.
        if (uid == null) {
            HmdsLog.e(TAG, "uer id is null!!");
            return 1;
        }
        if (overSea) {
            request = CloudClient.newGetRequest(cloud.RomUpdateAPIForOverSea(), cloud, uid, token);
        } else {
            request = CloudClient.newGetRequest(cloud.RomUpdateAPI(), cloud, uid, token);
        }

        try {
            response = client.newCall(request).execute();
            // Only a 200 reply reaches parsing. Any other status closes the body and yields 1.
            if (response.isSuccessful() && response.code() == 200) {
                String content = Cloud.responseBody(response);
                Cloud.logResponse(response, content);
                try {
                    if (content.length() == 0) {
                        HmdsLog.e(TAG, "RomInfo null !!");
                        return 1;
                    }
                    JSONObject obj = new JSONObject(content);
                    parseRomInfo(obj, romInfo);
                    // Fields are read from the top-level object. optString turns a missing fileUrl
                    // into an empty string but a JSON null into the text null, and only the latter
                    // is rejected here.
                    if (romInfo.getFileUrl().equals("null")) {
                        HmdsLog.e(TAG, "RomInfo message is null !!");
                        return 1;
                    }
                    retInfo = 0;
                } catch (JSONException jex) {
                    HmdsLog.e(TAG, "JSONObject exception  body : [" + content + "]");
                }
            } else {
                HmdsLog.i(TAG, "response error : " + response.code());
                response.body().close();
                retInfo = 1;
            }
        } catch (Exception e) {
            HmdsLog.i(TAG, "Get RomInfo Exception!!", e);
            e.printStackTrace();
        }
        HmdsLog.i(TAG, "Result : " + retInfo);
        return retInfo;
    }

     public static void parseRomInfo(@Nullable JSONObject data, RomInfo romInfo) {
        HmdsLog.i(TAG, "parseRomInfo ");
        if (data == null || romInfo == null) {
            return;
        }

        romInfo.setProductVersion(data.optString("deviceVersion"));
        romInfo.setFileSize(data.optString("fileSize"));
        romInfo.setMd5Content(data.optString("fileMD5"));
        romInfo.setFirmwareVersion(data.optString("targetFirmwareVersion"));
        romInfo.setFileUrl(data.optString("fileUrl"));
        // A missing or non-numeric upgradeType becomes "0" through optInt, so the type is always
        // stored as a digit string.
        romInfo.setUpgradeType("" + data.optInt("upgradeType"));
        romInfo.setChangeLog(data.optString("changeLog"));
        romInfo.setSensorVersion(data.optString("sensorVersion"));
    }
}
