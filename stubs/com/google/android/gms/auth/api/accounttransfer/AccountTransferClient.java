/*
 * Stand-in for Google Play services' AccountTransferClient: its shrunk request base class c, which
 * holds the request d and hands it to the service in a(..).
 */
package com.google.android.gms.auth.api.accounttransfer;

import com.google.android.gms.internal.auth.zzz;

public class AccountTransferClient {
    public abstract static class c {
        public final Object d;

        public c(Object request) {
            this.d = request;
        }

        public abstract void a(zzz service);
    }
}
