/*
 * Resolves File locations for the app's logs, caches, shared images, raw sport data and avatars
 * across internal files, app-specific external storage and public external storage, and turns
 * files into Uris. Nearly every getter funnels into getOrCreateFile, which returns null for an
 * empty name or a null base directory and creates missing directories but never the file itself.
 * External bases come from getExternalDir, which swallows lookup exceptions and returns null, so
 * callers must null-check results. Intermediate folders such as the share or watch face
 * directories are only built as paths, and are created when a file inside them is requested.
 */
package com.normezo.watch.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Random;

public class StorageUtil {

    private static final String LOG_TAG = "Util-Storage";

    /**
     * Authority passed to FileProvider in getFileUri; it has to match a provider declared for the
     * app, otherwise getUriForFile throws on Android 7.0 and newer.
     */
    public static final String FILE_PROVIDER_AUTH = "com.normezo.watch.companion.fileprovider";

    public static final String WATCH_FACE_BG_NAME = "watch_face_bg.png";

    /**
     * .../data/{app-package}/files/dataflow/{fileName}
     */
    public static File getDataflowFile(Context context, String fileName) {
        // Files go under an internal "dataflow" folder, which getOrCreateFile creates on first
        // request.
        return getOrCreateFile(getDataFile(context, "dataflow"), fileName);
    }

    /**
     * isAndroidDataDir true picks the first app-specific external files directory, the one on
     * primary storage; false picks the shared storage root, or the public directory named by type.
     */
    @Nullable
    public static File getExternalDir(Context context, boolean isAndroidDataDir, String type) {
        File dir = null;
        if (isAndroidDataDir) {
            try {
                File[] dirs = ContextCompat.getExternalFilesDirs(context, type);
                // Entries can be null when storage is unavailable, so dir may stay null here and
                // is caught by the check below.
                if (dirs.length > 0) {
                    dir = dirs[0];
                }
            } catch (Exception e) {
                // A failure is only printed; the method then falls through to the null branch.
                e.printStackTrace();
            }
        } else {
            try {
                if (type == null) {
                    dir = Environment.getExternalStorageDirectory();
                } else {
                    dir = Environment.getExternalStoragePublicDirectory(type);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (dir == null) {
            Log.w(LOG_TAG, "ExternalDir is Null!!");
            return null;
        }
        Log.d(LOG_TAG, "Get ExternalDir : " + dir + ", IsAndroidDataDir : " + isAndroidDataDir + ", Type : " + type);
        return dir;
    }

    public static File getExternalDirFile(Context context, boolean isAndroidDataDir, String type, String fileName) {
        return getOrCreateFile(getExternalDir(context, isAndroidDataDir, type), fileName);
    }

    @Nullable
    public static File getOrCreateFile(File dir, String fileName) {
        // TextUtils.isEmpty treats both null and "" as empty, so no File is built.
        if (TextUtils.isEmpty(fileName)) {
            Log.w(LOG_TAG, "FileName is Empty : " + fileName);
            return null;
        }
        if (dir == null) {
            Log.w(LOG_TAG, "Dir is Null!!");
            return null;
        }
        // A false result from mkdirs is only logged; the File is returned either way.
        if (!dir.exists()) {
            boolean success = dir.mkdirs();
            Log.d(LOG_TAG, "MakeDirs : " + dir + ", Success : " + success);
        }
        // Only the directory chain exists at this point; the file itself is created by whoever
        // writes to it.
        File file = new File(dir, fileName);
        Log.d(LOG_TAG, "Get File : " + file);
        return file;
    }

    /**
     * .../.../Android/data/{package}/cache/{fileName}
     */
    public static File getExternalCacheFile(@NonNull Context context,
                                            String fileName) {
        File cacheDir = null;
        try {
            // The first entry is the primary external cache; with no entry cacheDir stays null and
            // getOrCreateFile returns null.
            File[] cacheFiles = ContextCompat.getExternalCacheDirs(context);
            if (cacheFiles.length > 0) {
                cacheDir = cacheFiles[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return getOrCreateFile(cacheDir, fileName);
    }

    /**
     * .../Android/data/{package}/files/hm_pan.txt
     */
    public static File getAccountLogFile(Context context) {
        return getExternalDataFile(context, "hm_pan.txt");
    }

    public static File getAvatarFile(Context context) {
        Random random = new Random();

        // The name is the current millis times a random value from 0 to 9998, e.g. millis 1000 and
        // random 3 give "3000_avatar.jpg".
        String fileName = System.currentTimeMillis() * random.nextInt(9999) + "_avatar.jpg";

        return getExternalDataFile(context, fileName);
    }

    public static File getDataFile(@NonNull Context context, String fileName) {
        return getOrCreateFile(context.getFilesDir(), fileName);
    }

    /**
     * /sdcard/.springchannel
     */
    @Deprecated
    public static File getDeprecatedSportHealthLogFile() {
        // No context is needed because the shared storage root is used, with the null subDir
        // selecting the root itself.
        return getExternalFile(null, ".springchannel");
    }

    /**
     * .../amazfit/
     */
    public static File getExternalAmazfitDir(Context context) {
        return getOrCreateFile(getExternalDir(context, false, null), "amazfit");
    }

    /**
     * .../../Android/data/{package-name}/files/{fileName}
     */
    public static File getExternalDataFile(@NonNull Context context,
                                           String fileName) {
        return getExternalDirFile(context, true, null, fileName);
    }

    /**
     * sdcard/{subDir}/{fileName}
     */
    public static File getExternalFile(String subDir, String fileName) {
        // Context is null because the public-storage branch of getExternalDir never reads it.
        return getExternalDirFile(null, false, subDir, fileName);
    }

    public static Uri getFileUri(@NonNull Context context, File file) {
        if (file != null) {
            // From Android 7.0 file Uris cannot be handed to other apps, so a FileProvider content
            // Uri is returned there; older versions get a plain file Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTH, file);
            } else {
                return Uri.fromFile(file);
            }
        } else {
            // A null file yields Uri.EMPTY rather than null.
            return Uri.EMPTY;
        }
    }

    /**
     * .../../Android/data/{package}/cache/image_capture.jpg
     */
    public static File getImageCaptureFile(Context context) {
        return getExternalCacheFile(context, "image_capture.jpg");
    }

    /**
     * .../data/{package}/files/wear_companion.log
     */
    public static File getLogFile(Context context) {
        return getDataFile(context, "wear_companion.log");
    }

    /**
     * Both branches return a file named "wear_companion.log", in app-specific external storage or
     * in internal files.
     */
    public static File getLogFile(Context context, boolean isExternal) {
        if (isExternal) {
            return getSDCardLogFile(context);
        } else {
            return getLogFile(context);
        }
    }

    public static File getLogcatFile(Context context, boolean isExternal) {
        if (!isExternal) {
            return getDataFile(context, "logcat.log");
        }
        return getExternalDataFile(context, "logcat.log");
    }

    public static File getSDCardLogFile(Context context) {
        return getExternalDataFile(context, "wear_companion.log");
    }

    public static File getShareCacheDir(Context context) {
        // Only the path of the "share" folder in the external cache; it is created when
        // getShareCacheFile asks for a file in it.
        return getExternalCacheFile(context, "share");
    }

    public static File getShareCacheFile(Context context, long timeMillis, int digest) {
        File cacheDir = getShareCacheDir(context);
        // Example: timeMillis 1000 and digest 7 give "1000_7_share.jpg"; a null cache dir yields
        // null.
        return getOrCreateFile(cacheDir, timeMillis + "_" + digest + "_share.jpg");
    }

    public static File getShareStoreFile(Context context) {
        // The returned File is a subfolder of the public Pictures directory, used as the parent
        // below, where getOrCreateFile creates it.
        File dir = getExternalFile(Environment.DIRECTORY_PICTURES, "amazfit");
        String fileName = System.currentTimeMillis() + "_share.jpg";
        return getOrCreateFile(dir, fileName);
    }

    public static File getSportDetailRawDataFile(Context context, long dayTime, String pack) {
        // Example: dayTime 1000 and pack "a" give "1000_a_sport_detail.data" in the dataflow
        // folder.
        return getDataflowFile(context, dayTime + "_" + pack + "_sport_detail" + ".data");
    }

    /**
     * .../data/{package}/files/springchannel
     */
    public static File getSportHealthLogFile(Context context) {
        return getDataFile(context, "springchannel");
    }

    public static File getSportSummaryRawDataFile(Context context, long dayTime, String pack) {
        return getDataflowFile(context, dayTime + "_" + pack + "_sport_summary" + ".data");
    }

    public static File getWatchFaceBgDir(Context context) {
        return getExternalCacheFile(context, "watch_face_bg");
    }

    public static File getWatchFaceBgFile(Context context, String fileName) {
        // The watch face folder is created by this call, not by getWatchFaceBgDir.
        return getOrCreateFile(getWatchFaceBgDir(context), fileName);
    }

    public static boolean isSDCardMounted() {
        // True only for a writable mount; a read-only mount reports a different state and returns
        // false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static Uri toUri(File file) {
        if (file != null) {
            // Always a file Uri, unlike getFileUri, which switches to FileProvider on newer
            // versions.
            return Uri.fromFile(file);
        }
        return Uri.EMPTY;
    }
}
