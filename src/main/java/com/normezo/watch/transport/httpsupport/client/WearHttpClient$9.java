package com.normezo.watch.transport.httpsupport.client;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import clc.utils.debug.slog.SolidLogger;

import com.normezo.watch.transport.httpsupport.GlobalDefine;

public class WearHttpClient$9 implements ServiceConnection {
    public final WearHttpClient client;

    public WearHttpClient$9(WearHttpClient wearHttpClient) {
        this.client = wearHttpClient;
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        // Both are stored first because the death link below reads the stored Messenger back.
        WearHttpClient.a(this.client, this);
        WearHttpClient.a(this.client, new Messenger(service));
        // If linking fails, the error is only printed and the client is still reported online and
        // marked connected.
        try {
            WearHttpClient.h(this.client).getBinder().linkToDeath(new IBinder.DeathRecipient() {
                public void binderDied() {
                    if (GlobalDefine.DEBUG_CLIENT) {
                        Log.i("WH-APP", "[CLIENT] ==>  HOST DEAD!");
                    }
                    SolidLogger.getInstance().with("WH-APP", "[CLIENT] ==>  HOST DEAD!");
                    if (WearHttpClient.i(WearHttpClient$9.this.client) != null) {
                        WearHttpClient.i(WearHttpClient$9.this.client).onServiceOffline();
                    }
                    WearHttpClient.j(WearHttpClient$9.this.client);
                }
            }, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (WearHttpClient.i(this.client) != null) {
            WearHttpClient.i(this.client).onServiceOnline();
        }
        // The connected flag is set only after listeners were told the service is online.
        WearHttpClient.k(this.client).set(true);
        WearHttpClient.c(this.client);
    }

    public void onServiceDisconnected(ComponentName name) {
        if (GlobalDefine.DEBUG_CLIENT) {
            Log.i("WH-APP", "[CLIENT] ==> CLIENT onServiceDisconnected : [" + WearHttpClient.b(this.client).getPackageName() + "] DISCONNECT with host.");
        }
        SolidLogger.getInstance().with("WH-APP", "[CLIENT] ==> CLIENT onServiceDisconnected : [" + WearHttpClient.b(this.client).getPackageName() + "] DISCONNECT with host.");
        // The flag is cleared at once; the follow-up call is posted to that handler, while
        // binderDied makes it directly.
        WearHttpClient.k(this.client).set(false);
        WearHttpClient.d(this.client).post(new Runnable() {
            public void run() {
                WearHttpClient.j(WearHttpClient$9.this.client);
            }
        });
    }
}
