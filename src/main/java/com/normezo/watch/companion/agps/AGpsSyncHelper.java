/*
 * Downloads the latest AGPS data from the cloud into agps.dat in the app's files directory and
 * sends it to the watch over the file transporter. syncAGpsToWatch runs the whole sequence under
 * the helper's lock: download, start the transporter, clear sendResult, send, and optionally wait.
 * The transporter reports back through onSendResult, which stores the code in sendResult for the
 * waiting check to read, so only one sync runs at a time.
 */
package com.normezo.watch.companion.agps;

import android.content.Context;

import com.ingenic.iwds.datatransactor.DataTransactor;
import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.companion.cloud.CloudClient;
import com.normezo.watch.transport.FileTransporter;
import com.normezo.watch.util.DoLooper;
import com.normezo.watch.util.FilesUtil;
import com.normezo.watch.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okhttp3.Response;

/**
 * Fetches the current AGPS data from the cloud and sends it to the watch as a file.
 */
public class AGpsSyncHelper implements FileTransporter.FileListener {
    public static final String TAG = "AGpsSync";
    public static final String FILE_NAME = "agps.dat";
    public static final AGpsSyncHelper helper = new AGpsSyncHelper();

    public static class Result {
        /**
         * Stays false unless a later step sets it, so every early return reports failure.
         */
        public boolean success;
    }

    public FileTransporter transporter;
    /**
     * Null means no result yet for the current send; it is volatile because the transporter
     * callback writes it and the waiting check reads it.
     */
    public volatile Integer sendResult;

    public static AGpsSyncHelper getHelper() {
        return helper;
    }

    public static String urlAGps() {
        return Cloud.apiHost() + "/agps/latest";
    }

    public synchronized void startFileTransporter(Context context) {
        // The transporter is created, and this helper added as its listener, only once; later
        // calls just start it again.
        if (transporter == null) {
            transporter = FileTransporter.getTransporter(context.getApplicationContext());
            transporter.addFileListener(this);
        }
        transporter.start();
    }

    /**
     * With waitResult, success means the watch took the file within timeoutSeconds; else that the
     * file was handed to the file channel.
     */
    public synchronized Result syncAGpsToWatch(Context context, int timeoutSeconds, boolean waitResult) {
        Result result = new Result();
        File file = download(context);
        if (file == null) {
            return result;
        }
        startFileTransporter(context);
        // Cleared before sending, so a code left over from an earlier send is not taken as this
        // send's result.
        sendResult = null;
        transporter.send(file);
        if (!waitResult) {
            result.success = true;
            return result;
        }
        // The check reports finished once any code has arrived, and success only for code 0;
        // timeoutSeconds limits how long doLoop keeps checking.
        result.success = DoLooper.doLoop(new DoLooper.Function<DoLooper.Result>() {
            @Override
            public DoLooper.Result apply() {
                DoLooper.Result r = new DoLooper.Result();
                Integer code = sendResult;
                r.finish = code != null;
                r.success = code != null && code == 0;
                return r;
            }
        }, timeoutSeconds);
        Log.d(TAG, "Sync AGps To Watch : " + result.success);
        return result;
    }

    public File download(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        // try-with-resources closes the response on every path, including the early null return.
        try (Response response = CloudClient.doRequest(context, CloudClient.newGet(urlAGps()))) {
            if (!response.isSuccessful() || response.body() == null) {
                Log.w(TAG, "Download AGps Failed : " + response.code());
                return null;
            }
            try (OutputStream out = new FileOutputStream(file)) {
                // The whole body is read into memory and then written in one go, which overwrites
                // any earlier agps.dat.
                out.write(response.body().bytes());
            }
            return file;
        } catch (IOException e) {
            Log.w(TAG, "Download AGps Failed!!", e);
            // A partly written file is deleted before null is returned.
            FilesUtil.delete(file);
            return null;
        }
    }

    @Override
    public void onFileArrived(File file) {
    }

    @Override
    public void onReceiveFileProgress(int progress) {
    }

    @Override
    public void onSendResult(DataTransactor.DataTransactResult result) {
        // Only results for a file named agps.dat are recorded, so other files sent through the
        // same transporter do not end the wait.
        if (result.getTransferedObject() instanceof File && FILE_NAME.equals(((File) result.getTransferedObject()).getName())) {
            sendResult = result.getResultCode();
        }
    }

    @Override
    public void onSendFileProgress(int progress) {
    }
}
