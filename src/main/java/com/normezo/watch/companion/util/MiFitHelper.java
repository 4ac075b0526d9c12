/*
 * Static helpers that launch an external app's startup activity with the signed-in account and a
 * web address, and that report to the watch over a Transporter whether the launch worked.
 */
package com.normezo.watch.companion.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.normezo.passport.AccountManager;
import com.normezo.watch.companion.account.Account;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.Transporter;

public class MiFitHelper {

    public static void sendShowTrainingResult(Transporter transporter, boolean result) {
        // A null transporter drops the result silently.
        if (transporter == null) {
            return;
        }
        DataBundle dataBundle = new DataBundle();
        dataBundle.putBoolean("show_training_result", result);
        transporter.send("com.normezo.watch.companion.transport.OfficeSkretch.Result", dataBundle);
    }

    public static boolean openInMiFit(Context context, String url) {
        Intent intent = new Intent();
        // Account IDs are converted to long, with -1 used when they cannot be converted.
        intent.putExtra("outside_login_id", NumUtil.toLong(Account.getMIID(context), -1L));
        intent.putExtra("hm_id", NumUtil.toLong(Account.getUID(context), -1L));
        intent.putExtra("login_type", AccountManager.getDefault(context).getProvider());
        intent.putExtra("outside_web_url", url);
        intent.setComponent(new ComponentName("com.xiaomi.hm.health", "com.xiaomi.hm.health.activity.StartUpActivity"));
        // NEW_TASK lets any Context, not only an Activity, start the launch.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void skipToOfficeSkretch(Context context, Transporter transporter)  {
        // The fixed deep link opens a web page inside the target app, and its outcome is forwarded
        // to the watch even when it is false.
        boolean result = MiFitHelper.openInMiFit(context, "mifit://cn.com.hm.health/action?name=webview&url=https%3a%2f%2fcdn.awsbj0.fds.api.mi-img.com%2faos-pro%2fcourse%2f4watch.html&title=%e5%8a%9e%e5%85%ac%e5%ae%a4%e6%8b%89%e4%bc%b8-%e9%a2%88%e8%82%a9%e5%94%a4%e9%86%92&cookie=1");
        sendShowTrainingResult(transporter, result);
    }
}
