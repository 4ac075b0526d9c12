/*
 * Runs a background Service that owns one DataTransactor channel to the watch, identified by a
 * fixed UUID. The transactor is created and started in onCreate and stopped in onDestroy.
 * onChannelAvailable records the channel state in the static bSendflag and sends a status request.
 * onStartCommand forwards each intent's action, "url" extra and "bd" bundle through
 * DataPackingManager.packing, but only while that flag is set. Data arriving from the watch is
 * cast to CMyTransObj and handed to ArrivedDataUnpackingManager.unpacking, with its mUrl as the
 * action.
 */
package com.normezo.watch.hmwatchmanager.bt_connect;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.normezo.watch.datatrans.CMyTransObj;
import com.ingenic.iwds.DeviceDescriptor;
import com.ingenic.iwds.datatransactor.DataTransactor;

@Deprecated
    public class BGService_msg extends Service implements DataTransactor.DataTransactorCallback  {

    public final String TAG = "TransactorService";
    public DataTransactor transactor;
    public String mTransactorUuidString = "a1dc19e2-17a4-0797-9362-68a0dd4bfb61";
    public static boolean bSendflag = false;
    /**
     * Holds the most recently created instance until it is destroyed.
     */
    public static Context mService = null;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onDestroy() {
        if (null != transactor) {
            transactor.stop();
            transactor = null;
        }
        // The static reference is cleared only if it still points at this instance.
        if (mService == this) {
            mService = null;
        }
    }

        @Override
    public void onCreate() {
        super.onCreate();
        // The guard keeps onCreate from replacing a transactor that already exists on this
        // instance.
        if(null == transactor) {
            transactor = new DataTransactor(this, this, mTransactorUuidString);
            transactor.start();
        }
        mService = this;

    }
    @Override
    public void onLinkConnected(DeviceDescriptor deviceDescriptor, boolean isConnected) {        }
    @Override
    public void onChannelAvailable(boolean isAvailable) {
        bSendflag = isAvailable;

        // The status request is sent on every availability change, whether isAvailable is true or
        // false.
        CMyTransObj obj = DataPackingManager.packing(DataPackingManager.ACTION_REQUEST_STATUS, null, null);
        if (null != transactor) {
            transactor.send(obj);
        }
    }

    @Override
    public void onSendResult(DataTransactor.DataTransactResult dataTransactResult) {
        }

    @Override
    public void onSendFileProgress(int progress) {
        }

    @Override
    public void onRecvFileProgress(int progress) {
        }

    @Override
    public void onDataArrived(Object object) {
        // Every arriving object is expected to be a CMyTransObj; any other type throws
        // ClassCastException here.
        CMyTransObj objRecv = (CMyTransObj)object;
        ArrivedDataUnpackingManager.unpacking(this, objRecv.mUrl, objRecv.mBundle);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_STICKY;
        } else {
            String action = intent.getAction();
            Log.d(TAG,"FLAG : "+bSendflag+ " " + action);
            // While the channel is unavailable the intent is dropped, not queued. Every path
            // returns START_STICKY.
            if (!bSendflag)  {
                    return START_STICKY;
            }
            if (null == action) {
                return START_STICKY;
            } else {
                CMyTransObj obj = DataPackingManager.packing(action, intent.getStringExtra("url"), intent.getBundleExtra("bd"));
                if (null != transactor && obj != null) {
                    transactor.send(obj);
                }
                return START_STICKY ;
            }
        }

    }
    /**
     * Sends a "query" command whose URL is the apps receiver action. transactor must be non-null,
     * which holds between onCreate and onDestroy.
     */
    public void queryWatchApp() {
        Bundle bd = new Bundle();
        bd.putString("cmd", "query");
        CMyTransObj obj = DataPackingManager.packing(DataPackingManager.ACTION_NORMEZO_DATASEND, DataPackingManager.ACTION_APPS_RECEIVER, bd);
        transactor.send(obj);
    }
    }
