/*
 * Runs SmartHomeServer's MIoT work on the looper it is given, reading and writing the server's
 * infoByMac, currentMac and transporter directly from that thread. A message carries a DataBundle
 * for binding, nothing for loading, and a mac string for the two token cases.
 */
package com.normezo.watch.companion.miot;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.normezo.watch.transport.DataBundle;

/**
 * SmartHomeServer's worker: 101 the watch's MIoT binding (bind it on the cloud, fetch its token),
 * 102 load the saved bindings, 103 keep and send the watch its new token, 104 fetch a token.
 */
public class WorkHandler extends Handler {
    public static final String ACTION_SMARTHOME_TOKEN = "com.normezo.watch.action.SMARTHOME_TOKEN";
    public static final String KEY_MAC = "macAddress";
    public static final String KEY_UID = "uid";
    public static final String KEY_DID = "did";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_SESSION_ID = "sessionId";

    private final SmartHomeServer server;

    public WorkHandler(SmartHomeServer server, Looper looper) {
        super(looper);
        this.server = server;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 101: {
                DataBundle data = (DataBundle) msg.obj;
                String mac = data.getString(KEY_MAC);
                String uid = data.getString(KEY_UID);
                String did = data.getString(KEY_DID);
                MiotInfo info = server.infoByMac.get(mac);
                // A mac seen before keeps its stored token and session id; only uid and did are
                // replaced.
                if (info == null) {
                    info = new MiotInfo(mac, uid, did);
                } else {
                    MiotInfo.updateBind(info, uid, did);
                }
                // The order is: mark this mac current, save the binding, post the bind, then
                // request a token with true, where case 104 passes false.
                server.currentMac = mac;
                server.saveMiotInfo(info);
                server.miotPostBind(mac, uid, did);
                server.requestMiotToken(mac, true);
                break;
            }
            case 102:
                server.loadSavedInfos();
                break;
            case 103: {
                // Expects infoByMac to already hold this mac, because the token fields sent below
                // are read from that stored entry.
                MiotInfo info = server.infoByMac.get((String) msg.obj);
                server.saveMiotInfo(info);
                DataBundle data = new DataBundle();
                data.putString(KEY_MAC, MiotInfo.getMac(info));
                data.putString(KEY_TOKEN, MiotInfo.getToken(info));
                data.putString(KEY_SESSION_ID, MiotInfo.getSessionId(info));
                // The mac, token and session id go out under the same key names that the bind
                // message uses for its mac.
                server.transporter.send(ACTION_SMARTHOME_TOKEN, data);
                break;
            }
            case 104:
                // The same token request as after binding, but with false as the second argument.
                server.requestMiotToken((String) msg.obj, false);
                break;
            default:
                break;
        }
    }
}
