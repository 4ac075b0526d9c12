/*
 * A static helper that streams an HTTP response into a file, resuming from loadedSize when the
 * file on disk still matches it.
 */
package com.normezo.watch.ota;

import android.content.Context;
import android.os.Handler;

import com.normezo.watch.ota.utils.HmdsLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkTool {

    /**
     * Downloads download.url into the file download.name, filling size and loadedSize as it goes
     * and stopping when download.enable turns false. A file already holding loadedSize bytes is
     * resumed.
     */
    public static void download2File(Context context, BeanDownload download, Handler handler) {
        HttpURLConnection connection = null;
        try {
            File file = new File(download.name);
            // Resumes only if the file length equals the recorded progress. Otherwise the download
            // restarts from zero.
            boolean resume = download.loadedSize > 0 && file.length() == download.loadedSize;
            connection = (HttpURLConnection) new URL(download.url).openConnection();
            if (resume) {
                connection.setRequestProperty("Range", "bytes=" + download.loadedSize + "-");
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                HmdsLog.e("HmOta-NetworkTool", "download response " + code);
                return;
            }
            // A server that ignores Range answers 200 with the whole body. In that case the file
            // is rewritten from the start and the progress is reset.
            boolean append = resume && code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                download.loadedSize = 0;
            }
            // Example: with loadedSize 1000 and a 206 reply of 4000 bytes, size is 5000. With a
            // 200 reply of 5000 bytes, loadedSize becomes 0 and size is 5000.
            download.size = download.loadedSize + connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                int n;
                // Clearing enable stops after the current chunk. loadedSize then still equals the
                // file length, so a later call can resume from there.
                while (download.enable && (n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    download.loadedSize += n;
                }
            }
        } catch (Exception e) {
            // Failures are only logged. The method returns normally, and the caller can compare
            // loadedSize with size to tell whether the download finished.
            HmdsLog.e("HmOta-NetworkTool", "download failed", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
