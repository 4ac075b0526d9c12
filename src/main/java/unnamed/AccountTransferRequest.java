/*
 * Hands an account-transfer call to the service object: when a is called with the service, it
 * calls zza with the inherited d value and the stored resultCallback.
 */
package unnamed;

import com.google.android.gms.auth.api.accounttransfer.AccountTransferClient;
import com.google.android.gms.internal.auth.zzaf;
import com.google.android.gms.internal.auth.zzz;

public final class AccountTransferRequest extends AccountTransferClient.c {

    public final zzaf resultCallback;

    public AccountTransferRequest(AccountTransferClient accountTransferClient, zzaf resultCallback) {
        super(null);

        this.resultCallback = resultCallback;
    }

    public final void a(zzz service) {
        service.zza(super.d, resultCallback);
    }
}
