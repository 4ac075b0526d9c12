/*
 * Stores one watch's MIoT binding and token as a JSON round trip: toString writes every non-null
 * field, and fromString reads them back, needing only mac. Access goes through static getters and
 * two updaters that change the binding or token fields in place, while mac is fixed at
 * construction.
 */
package com.normezo.watch.companion.miot;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A watch's MIoT binding (mac, uid, did) and the token the cloud gave it; kept as its toString().
 */
public class MiotInfo {
    private final String mac;
    private String uid;
    private String did;
    private String token;
    private String expire;
    private String sessionId;

    public MiotInfo(String mac, String uid, String did) {
        this.mac = mac;
        this.uid = uid;
        this.did = did;
    }

    public static String getMac(MiotInfo info) {
        return info.mac;
    }

    public static String getUid(MiotInfo info) {
        return info.uid;
    }

    public static String getDid(MiotInfo info) {
        return info.did;
    }

    public static String getToken(MiotInfo info) {
        return info.token;
    }

    public static String getSessionId(MiotInfo info) {
        return info.sessionId;
    }

    public static void updateBind(MiotInfo info, String uid, String did) {
        info.uid = uid;
        info.did = did;
    }

    public static void updateToken(MiotInfo info, String token, String expire, String sessionId) {
        info.token = token;
        info.expire = expire;
        info.sessionId = sessionId;
    }

    public static MiotInfo fromString(String text) {
        try {
            JSONObject json = new JSONObject(text);
            // getString makes mac required, so text without it yields null, as does text that is
            // not JSON; the other keys fall back to null when absent.
            MiotInfo info = new MiotInfo(json.getString("mac"), json.optString("uid", null), json.optString("did", null));
            updateToken(info, json.optString("token", null), json.optString("expire", null), json.optString("sessionId", null));
            return info;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        try {
            // putOpt skips null values, so an unset token leaves no token key, and fromString
            // restores it as null.
            return new JSONObject().put("mac", mac).putOpt("uid", uid).putOpt("did", did).putOpt("token", token)
                    .putOpt("expire", expire).putOpt("sessionId", sessionId).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
