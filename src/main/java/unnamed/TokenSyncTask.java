/*
 * Reads the default AccountManager's token info and sends its user id and app token to the watch
 * under ACTION_SYNC_TOKEN. The send time is recorded in Box only when the watch reports RESULT_OK.
 */
package unnamed;

import com.normezo.passport.AccountManager;
import com.normezo.passport.entity.Token;
import com.normezo.passport.entity.TokenInfo;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.DataTransportResult;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Box;
import com.normezo.watch.util.Log;

/** Sends the signed-in account's token to the watch; a sent token restarts the due time. */
public class TokenSyncTask implements Runnable {
    public static final String ACTION_SYNC_TOKEN = "com.normezo.watch.companion.transport.SyncToken";

    /**
     * Used only in the log line when there is no token; it does not change whether the token is
     * sent.
     */
    public final boolean force;
    public final Transporter transporter;

    public TokenSyncTask(boolean force, Transporter transporter) {
        this.force = force;
        this.transporter = transporter;
    }

    @Override
    public void run() {
        // Each step may be null: no default account, no token or no token info all end in the same
        // warning, and nothing is sent.
        AccountManager account = AccountManager.mDefaultInstance;
        Token token = account == null ? null : account.getToken();
        TokenInfo info = token == null ? null : token.getTokenInfo();
        if (info == null) {
            Log.w("TokenSync", "No token to sync, force : " + force);
            return;
        }
        DataBundle bundle = new DataBundle();
        bundle.putString("userId", info.getUserId());
        bundle.putString("appToken", info.getAppToken());
        transporter.send(ACTION_SYNC_TOKEN, bundle, new Transporter.DataSendResultCallback() {
            @Override
            public void onResultBack(DataTransportResult result) {
                // A non-OK result leaves the stored sync time unchanged.
                if (result.getResultCode() == DataTransportResult.RESULT_OK) {
                    Box.putTokenSyncTime(System.currentTimeMillis());
                }
            }
        });
    }
}
