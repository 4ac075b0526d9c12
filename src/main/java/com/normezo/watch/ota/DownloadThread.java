/*
 * Runs one download on its own thread: it hands the shared BeanDownload to
 * NetworkTool.download2File, then checks whether the received byte count matches the expected size
 * and, if so, compares the file's md5 with the expected one. The outcome goes into download.state
 * and is reported as messages to the handler. context and download are static, so constructing a
 * new DownloadThread replaces them for every instance, and isRunning, reload and shut all act on
 * whichever download was given last.
 */
package com.normezo.watch.ota;

import android.content.Context;
import android.os.Handler;

import com.normezo.watch.ota.utils.HmdsLog;

import java.io.File;
import java.io.FileNotFoundException;

public class DownloadThread extends Thread {

    public static Context context;
    public static BeanDownload download;
    public Handler handler;

    public DownloadThread(Context context, BeanDownload download, Handler handler) {
        DownloadThread.download = download;
        this.handler = handler;
        DownloadThread.context = context;
    }

    public boolean isRunning() {
        return download.enable;
    }

    public void reload() {
        // Resets the counters and enable so the next run starts from zero bytes; name, md5 and url
        // are kept.
        download.loadedSize = 0;
        download.size = 0;
        download.enable = true;
    }

    @Override
    public void run() {
        download.state = BeanDownload.STATE_LOADING;
        download.enable = true;
        NetworkTool.download2File(context, download, handler);

        HmdsLog.i("HmOta-DownloadThread", "size:" + download.size + " loaded:" + download.loadedSize + " enable:" + download.enable);
        // A zero size always counts as incomplete: size 0 with loaded 0 goes to the else branch.
        if (download.size > 0 && download.loadedSize == download.size) {
            File file = new File(download.name);
            String downloadedMd5 = "";
            String expectedMd5 = download.md5;
            // Cleared before the md5 check so isRunning reports false once all bytes are in.
            download.enable = false;
            try {
                downloadedMd5 = UpdateUtils.getMd5ByFile(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            HmdsLog.d("HmOta-DownloadThread", "checking file " + file.getAbsolutePath() + " downloadFile = " + downloadedMd5 +
                    " standFile = " + expectedMd5);
            if (downloadedMd5.equals(expectedMd5)) {
                download.state = BeanDownload.STATE_COMPLETED;
                handler.obtainMessage(200, 0, 0).sendToTarget();
            } else {
                // A file whose md5 does not match is deleted before the failure is reported.
                file.delete();
                download.state = BeanDownload.STATE_DOWNLOAD_FAIL;
                handler.obtainMessage(300, 0, 0).sendToTarget();
            }
        } else {
            // Incomplete run: the handler first gets the download object, then a 200 with arg1 1
            // and arg2 -1, unlike the 200 with 0, 0 sent on success.
            handler.obtainMessage(400, download).sendToTarget();
            handler.obtainMessage(200, 1, -1).sendToTarget();
            // enable is false here only if something such as shut() cleared it during
            // download2File, which is recorded as interrupted; otherwise the run failed.
            if (!download.enable) {
                download.state = BeanDownload.STATE_INTERRUPTED;
            } else {
                download.state = BeanDownload.STATE_DOWNLOAD_FAIL;
            }
            // Only incomplete runs save their progress; a completed or md5-failed run leaves the
            // stored record unchanged.
            BeanDownload.updateLastDownload(context, download);
        }
        HmdsLog.d("HmOta-DownloadThread", "Download stop state=" + download.state);
    }

    public void shut() {
        download.enable = false;
    }

}
