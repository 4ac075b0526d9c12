/*
 * Describes one file download (name, expected size and md5, bytes received so far, url, a state
 * code and an enable flag) and keeps the last download's details in the private preferences file
 * beandownload_reference. updateLastDownload writes the name, sizes, md5 and url of a BeanDownload
 * there, each getLast method reads one value back, and clearLastDownload resets them all. Readers
 * and writers share that file and its five config_last_ keys, so renaming a key means changing it
 * in every method that uses it.
 */
package com.normezo.watch.ota;

import android.content.Context;
import android.content.SharedPreferences;

import com.normezo.watch.ota.utils.HmdsLog;

public class BeanDownload {
    /**
     * Values for the state field: DownloadThread sets LOADING when it starts and COMPLETED,
     * DOWNLOAD_FAIL or INTERRUPTED when it ends.
     */
    public static final int STATE_LOADING = 0x0;
    public static final int STATE_COMPLETED = 0x1;
    public static final int STATE_INTERRUPTED = 0x2;
    public static final int STATE_DOWNLOAD_FAIL = 0x3;
    public static final int STATE_FILE_EXIST = 0x04;
    public String name;
    public long size;
    /**
     * Bytes received so far; DownloadThread treats the download as whole only when this equals a
     * positive size.
     */
    public long loadedSize;
    public String md5;
    public String url;
    public int state;
    /**
     * Run flag: DownloadThread sets it true on start and shut() clears it, and a false value after
     * an incomplete run is recorded as interrupted rather than failed.
     */
    public boolean enable;
    public static final String DEFAULT_STRING = "null";

    public static void clearLastDownload(Context context) {
        SharedPreferences sp = context.getSharedPreferences("beandownload_reference",
                Context.MODE_PRIVATE);
        HmdsLog.d("HmOta-BeanDownload", "clear last download result");
        // The cleared values equal the getters' defaults, so a cleared record reads the same as
        // one never written; each key is committed synchronously on its own.
        sp.edit().putString("config_last_filename", "").commit();
        sp.edit().putLong("config_last_filesize", 0).commit();
        sp.edit().putLong("config_last_loadsize", 0).commit();
        sp.edit().putString("config_last_md5", "").commit();
        sp.edit().putString("config_last_url", "").commit();
    }

    public static String getLastFilename(Context context) {
        return context.getSharedPreferences("beandownload_reference",
                Context.MODE_PRIVATE).getString("config_last_filename", "");
    }

    public static Long getLastFileSize(Context context) {
        // getLong returns a primitive that is autoboxed into the returned Long.
        return context.getSharedPreferences("beandownload_reference",
                Context.MODE_PRIVATE).getLong("config_last_filesize", 0);
    }

    public static Long getLastLoadSize(Context context) {
        return context.getSharedPreferences("beandownload_reference",
                Context.MODE_PRIVATE).getLong("config_last_loadsize", 0);
    }

    public static String getLastMd5(Context context) {
        return context.getSharedPreferences("beandownload_reference",
                Context.MODE_PRIVATE).getString("config_last_md5", "");
    }

    public static String getLastUrl(Context context) {
        return context.getSharedPreferences("beandownload_reference",
                Context.MODE_PRIVATE).getString("config_last_url", "");
    }

    public static void updateLastDownload(Context context, BeanDownload
            download) {
        SharedPreferences sp = context.getSharedPreferences("beandownload_reference",
                Context.MODE_PRIVATE);
        HmdsLog.d("HmOta-BeanDownload", "update last download result : " + download);
        // Only name, sizes, md5 and url are stored; state and enable are not saved.
        sp.edit().putString("config_last_filename", download.name).commit();
        sp.edit().putLong("config_last_filesize", download.size).commit();
        sp.edit().putLong("config_last_loadsize", download.loadedSize).commit();
        sp.edit().putString("config_last_md5", download.md5).commit();
        sp.edit().putString("config_last_url", download.url).commit();
    }

    @Override
    public String toString() {
        // Leaves out size and url, so log lines built from it do not show them.
        StringBuilder sb = new StringBuilder();

        sb.append("<");
        sb.append("file name :");
        sb.append(name);

        sb.append(" md5 : ");
        sb.append(md5);

        sb.append(" loadsize : ");
        sb.append(loadedSize);

        sb.append(" state : ");
        sb.append(state);

        sb.append(" enable : ");
        sb.append(enable);

        sb.append(">");

        return sb.toString();
    }
}
