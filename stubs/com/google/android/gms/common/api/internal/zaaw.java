/*
 * Stand-in for Google Play services' shrunk GoogleApiClient implementation (zaaw). The client is not
 * rebuilt: a(..) resumes it and b(..) reconnects it, each through a method a subclass may take over.
 */
package com.google.android.gms.common.api.internal;

public class zaaw {
    protected void resume() {
    }

    protected void reconnect() {
    }

    public static void a(zaaw client) {
        client.resume();
    }

    public static void b(zaaw client) {
        client.reconnect();
    }
}
