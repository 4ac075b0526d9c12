/*
 * A Runnable that pushes one JSON string to the cloud through the given helper and transporter,
 * raising the helper's syncing flag for exactly the length of that call.
 */
package unnamed;

import com.normezo.watch.companion.sync.SyncUserSettingsHelper;
import com.normezo.watch.transport.Transporter;

public class UserSettingsSyncTask implements Runnable {
    public final SyncUserSettingsHelper helper;
    public final String json;
    public final Transporter transporter;

    public UserSettingsSyncTask(SyncUserSettingsHelper helper, String json, Transporter transporter) {
        this.helper = helper;
        this.json = json;
        this.transporter = transporter;
    }

    @Override
    public void run() {
        helper.syncing = true;
        try {
            helper.syncToCloud(json, transporter);
        } finally {
            helper.syncing = false;
        }
    }
}
