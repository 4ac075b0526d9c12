/*
 * Dispatches looper messages for a Google API client object: what 1 calls zaaw.b and what 2 calls
 * zaaw.a on the stored client, and any other value is logged as a warning and dropped.
 */
package unnamed;

import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.api.internal.zaaw;
import com.google.android.gms.internal.base.zal;

public final class GoogleApiClientHandler extends zal {
    public final zaaw apiClient;

    public GoogleApiClientHandler(zaaw apiClient, Looper looper) {
        super(looper);
        this.apiClient = apiClient;
    }

    /**
     * Handles a message once it is delivered by the looper.
     */
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            default:
                // Capacity 31 fits the 20-character prefix plus an int of up to 11 characters,
                // such as -2147483648.
                StringBuilder sb = new StringBuilder(31);
                sb.append("Unknown message id: ");
                sb.append(msg.what);
                Log.w("GoogleApiClientImpl", sb.toString());
                return;
            case 1:
                zaaw.b(apiClient);
                return;
            case 2:
                zaaw.a(apiClient);
        }

    }
}
