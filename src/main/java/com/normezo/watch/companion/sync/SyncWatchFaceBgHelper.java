/*
 * Keeps one shared file channel for watch-face background files. startFileTransporter gets the
 * FileTransporter on the application context the first time, registers this helper as a listener,
 * and starts the channel on every call. Of the listener callbacks, only send results do anything:
 * each one is logged with the transferred object and the result code. Arriving files and progress
 * reports are ignored.
 */
package com.normezo.watch.companion.sync;

import android.content.Context;

import com.ingenic.iwds.datatransactor.DataTransactor;
import com.normezo.watch.transport.FileTransporter;
import com.normezo.watch.util.Log;

import java.io.File;

/**
 * Watch-face backgrounds go between phone and watch as files; this starts the file channel for
 * them.
 */
public class SyncWatchFaceBgHelper implements FileTransporter.FileListener {
    public static final SyncWatchFaceBgHelper helper = new SyncWatchFaceBgHelper();

    /**
     * Null until the first startFileTransporter call.
     */
    public FileTransporter transporter;

    public static SyncWatchFaceBgHelper getHelper() {
        return helper;
    }

    /**
     * Synchronized so that two first calls cannot both create the transporter and register this
     * listener twice. start() still runs on every call, even when the transporter already existed.
     */
    public synchronized void startFileTransporter(Context context) {
        if (transporter == null) {
            transporter = FileTransporter.getTransporter(context.getApplicationContext());
            transporter.addFileListener(this);
        }
        transporter.start();
    }

    @Override
    public void onFileArrived(File file) {
    }

    @Override
    public void onReceiveFileProgress(int progress) {
    }

    @Override
    public void onSendResult(DataTransactor.DataTransactResult result) {
        Log.d("SyncWatchFaceBg", "Send " + result.getTransferedObject() + " : " + result.getResultCode());
    }

    @Override
    public void onSendFileProgress(int progress) {
    }
}
