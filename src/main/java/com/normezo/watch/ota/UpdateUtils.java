/*
 * Helpers for an over-the-air update flow. They keep update state and settings in one private
 * SharedPreferences file, check device conditions (phone link, Wi-Fi, battery, free storage),
 * verify a package by MD5, and reboot into recovery to install it. A state written by
 * setUpdateState is read back by getUpdateState, which falls back to STATE_DEFAULT when nothing is
 * stored, and resetting to STATE_DEFAULT also resets the stored MD5, force-update flag and alert
 * interval. To install, installUpdatePkg or installALLUpdatePkg builds recovery arguments, and
 * rebootToRecovery writes them to COMMAND_FILE, empties UPDATE_VERSION_FILE and asks PowerManager
 * to reboot. All members are static, and the only shared state is the preference file and the
 * files under /cache.
 */
package com.normezo.watch.ota;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;

import com.normezo.watch.ota.cloud.RomInfo;
import com.normezo.watch.ota.utils.HmdsLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Static-only utility; every preference accessor below opens the same PREFERENCE_NAME file in
 * MODE_PRIVATE, so keys written by one method are visible to all the others.
 */
public class UpdateUtils {

    public static String UUID_OTAFILE = "439536e2-cc6a-11e4-90da-5404a6abeabc";
    public final static String URL_PRODUCTS_UPDATE = "http://ota.example/ota_test/update_products_list.xml";

    public static final String CONFIG_URL = "update_url";
    public static final String CONFIG_UPDATE_STATE = "update_state";
    public static final String CONFIG_RECOVERY_STATE = "recoverystate";
    public static final String CONFIG_UPDATELISTTIME = "updatelisttime";
    public static final String CONFIG_WATCH_MODEL = "model";
    public static final String CONFIG_WATCH_DISPLAYID = "displayid";
    public static final String CONFIG_NEW_UPDATE_INFO = "new_update_info";
    public static final String ENCODE = "UTF-8";
    public static final String CONN_BLE_CTRL = "com.normezo.watch.extra.conn.ctrl";
    public static final String EXTRA_DEVICE_CONNECTION_STATUS = "com.normezo.watch.extra.DEVICE_CONNECTION_STATUS";
    public static final String CMD_FILTER = "#";
    public static final String CMD_UPDATE_CANCEL = "updateCancel";
    public static final String CMD_RECOVERYING = "recoverying";
    public static final String CMD_SEND_RESULT = "sendResult";
    public static final String CMD_SEND_SUCCESS = "success";
    public static final String CMD_SEND_FAILED = "failed";
    public static final String CONFIG_WATCH_ZIP_MD5 = "md5";
    public static final String CONFIG_WATCH_DEFAULT_ZIP_MD5 = "unknown";
    public static final String CONFIG_WATCH_ZIP_EXIST = "exist";
    public static final String UPDATE_ZIP_LOCAL = "/sdcard/update.zip";
    public static final String UPDATE_ZIP_REMOTE = "/sdcard/iwds/update.zip";
    public static final String UPDATE_ZIP_REMOTE_PATH = "/data/media/0/iwds/update.zip";
    public static final String UPDATE_ZIP_LOCAL_PATH = "/data/media/0/update.zip";
    public static final String CONFIG_BATTERY = "battery_value";
    public static final int LOW_BATTERY = 40;
    /**
     * Written by setUpdateState when the state returns to STATE_DEFAULT: 60 * 60 = 3600 is stored
     * under CONFIG_ALERT_INTERVAL.
     */
    public static final int CONFIG_DEFAULT_ALERT_INTERVAL = 60 * 60;
    public static final String CONFIG_BATTERY_CHARGING = "battery_CHARGING";
    public static final String CONFIG_FORCE_UPDATE = "force_update";
    public static final String CONFIG_ALERT_INTERVAL = "alert_interval";

    public static final int LOW_MEMORY = 150;


    /**
     * Name of the single preference file that holds every CONFIG_* key used by this class.
     */
    public static final String PREFERENCE_NAME = "update_config";
    /**
     * Update states are stored as plain ints under CONFIG_UPDATE_STATE; STATE_DEFAULT is the value
     * getUpdateState returns when none has been written.
     */
    public final static int STATE_RECOVERING = 0xff08;
    public final static int STATE_DEFAULT = 0xffff;
    public final static int STATE_CHECKING_UPDATE = 0xff01;
    public final static int STATE_DOWNLOADING = 0xff02;
    public final static int STATE_DOWNLOAD_SUCCESS = 0xff03;
    public final static int STATE_DOWNLOAD_FAIL = 0xff04;
    public final static int STATE_FILE_TRANSING = 0xff05;
    public final static int STATE_FILE_TRANSED_SUCCESS = 0xff06;
    public final static int STATE_FILE_TRANSED_ERROR = 0xff07;
    public final static int STATE_RECOVERED = 0xff09;
    public final static int STATE_UPDATE_FROM_PHONE = 0xff0a;

    /**
     * Created by rebootToRecovery if absent, since COMMAND_FILE and LOG_FILE live inside it.
     */
    public static File RECOVERY_DIR = new File("/cache/recovery");

    // File containing the directives to be communicated to the RecoverySystem .
    public static File COMMAND_FILE = new File(RECOVERY_DIR, "command");

    /**
     * Emptied by clearUpdateVersionFile just before the reboot into recovery.
     */
    public static File UPDATE_VERSION_FILE = new File(new File("/cache/"), "version");

    /**
     * Deleted before each reboot, so the log left in it belongs only to the next recovery run.
     */
    public static File LOG_FILE = new File(RECOVERY_DIR, "log");

    /**
     * Replaces the version file with one holding a single newline; an IOException from creating or
     * writing the file is passed to the caller, and the writer is closed even when a write fails.
     */
    public static void clearUpdateVersionFile(Context context) throws IOException {
        UpdateUtils.UPDATE_VERSION_FILE.delete();
        FileWriter fw = new FileWriter(UpdateUtils.UPDATE_VERSION_FILE);//用于写文件
        try {
            fw.write("");
            fw.write("\n");
        } finally {
            fw.close();
        }
    }

    /**
     * Reboot into the recovery system with the supplied argument array.
     *
     * @param context the Context to use
     * @param args    the args to communicate to the RecoverySystem
     * @throws IOException if something goes wrong.
     */
    public static void rebootToRecovery(Context context, String... args) {
        // Any IOException from the steps below is rethrown unchecked, so callers see it as an
        // exception they need not declare; both install helpers catch it and only print the stack
        // trace.
        try {
            RECOVERY_DIR.mkdirs();  // In case we need it
            // Deleting first means the writer below starts a fresh file, so arguments left over
            // from an earlier call never remain.
            COMMAND_FILE.delete();  // In case it's not writable
            LOG_FILE.delete();

            FileWriter command = new FileWriter(COMMAND_FILE);
            try {
                // Each non-empty argument is written on its own line; a null or empty vararg is
                // skipped, so the command file only ever holds real directives.
                for (String arg : args) {
                    if (!TextUtils.isEmpty(arg)) {
                        command.write(arg);
                        command.write("\n");
                    }
                }
            } finally {
                command.close();
            }

            // Runs after the command file is closed, so the version file is reset only once the
            // recovery directives are fully on disk.
            clearUpdateVersionFile(context);

            // Having written the command file, go ahead and reboot
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // When the reboot succeeds this call does not return, so the throw on the next line
            // runs only if the reboot request came back.
            pm.reboot("recovery");

            throw new IOException("Reboot failed (no permissions?)");
        } catch (IOException e) {
            // The leading throw only satisfies the compiler; sneakyThrow itself always throws the
            // original IOException.
            throw UpdateUtils.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Asks recovery to install the package and also wipe user data; with path /sdcard/update.zip
     * and an en_US default locale the arguments are --update_package=/sdcard/update.zip,
     * --wipe_data and --locale=en_US.
     */
    public static void installALLUpdatePkg(Context context, String path) {
        try {
            UpdateUtils.rebootToRecovery(context,
                    "--update_package=" + path,
                    "--wipe_data",
                    "--locale=" + Locale.getDefault().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as installALLUpdatePkg except that it passes --wipe_dalvik_cache instead of
     * --wipe_data, so user data is kept.
     */
    public static void installUpdatePkg(Context context, String path) {
        try {
            UpdateUtils.rebootToRecovery(context,
                    "--update_package=" + path,
                    "--wipe_dalvik_cache",
                    "--locale=" + Locale.getDefault().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isPhoneConnected(Context ctx) {
        int flag = 0;

        // Connected when either the device connection status or the BLE control flag is set.
        if (Settings.System.getInt(ctx.getContentResolver(), EXTRA_DEVICE_CONNECTION_STATUS, 0) > 0
                || Settings.System.getInt(ctx.getContentResolver(), CONN_BLE_CTRL, 0) > 0) {
            flag = 1;
        }

        HmdsLog.d("HmOta-UpdateUtils", "Read Device Connection Status : " + flag);
        return flag == 1;
    }

    public static void setUpdateState(Context context, int value) {
        // Locking on the class keeps two callers' reset-and-write sequences from interleaving with
        // each other.
        synchronized(UpdateUtils.class) {
            switch (value) {
                // Only the default state has side effects: it resets the stored MD5 to "unknown",
                // the force-update flag to false and the alert interval to 3600; the other states
                // are only logged.
                case UpdateUtils.STATE_DEFAULT:
                    HmdsLog.d("HmOta-UpdateUtils", "setUpdateState: " + value + " default state");
                    UpdateUtils.setUpdatezipMD5(context, UpdateUtils.CONFIG_WATCH_DEFAULT_ZIP_MD5);
                    UpdateUtils.setForceUpdate(context, "false");
                    setAlertInterval(context, CONFIG_DEFAULT_ALERT_INTERVAL);
                    break;
                case UpdateUtils.STATE_DOWNLOAD_SUCCESS:
                    HmdsLog.i("HmOta-UpdateUtils", "setUpdateState: " + value + " zip downloaded");
                    break;
                case UpdateUtils.STATE_DOWNLOADING:
                    HmdsLog.i("HmOta-UpdateUtils", "setUpdateState: " + value + " zip downloading");
                    break;
                case UpdateUtils.STATE_FILE_TRANSED_SUCCESS:
                    HmdsLog.i("HmOta-UpdateUtils", "setUpdateState: " + value + " file transed");
                    break;
                case UpdateUtils.STATE_FILE_TRANSING:
                    HmdsLog.i("HmOta-UpdateUtils", "setUpdateState: " + value + " file transing");
                    break;
                case UpdateUtils.STATE_RECOVERING:
                    HmdsLog.i("HmOta-UpdateUtils", "setUpdateState: " + value + " recovering");
                    break;
                case UpdateUtils.STATE_RECOVERED:
                    HmdsLog.i("HmOta-UpdateUtils", "setUpdateState: " + value + " recoveryed");
                    break;
                default:
                    HmdsLog.d("HmOta-UpdateUtils", "setUpdateState  unkown");
                    break;
            }
            SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(CONFIG_UPDATE_STATE, value);
            // commit() writes synchronously, so a getUpdateState call made after this returns sees
            // the new value.
            editor.commit();
        }
    }

    public static int getUpdateState(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        int state = settings.getInt(CONFIG_UPDATE_STATE, STATE_DEFAULT);
        HmdsLog.i("HmOta-UpdateUtils", "getUpdateState:" + state);
        return state;
    }

    /**
     * Checks whether the file at the given path exists and has the given MD5.
     *
     * @return true if the file exists and its MD5 matches, false otherwise.
     */
    public static boolean updatezipIsExist(String md5, String path) {
        // Returns true only when the file exists and its lowercase hex MD5 from getMd5ByFile
        // equals md5 exactly. The comparison is case-sensitive, so an uppercase expected value
        // never matches.
        File file = new File(path);
        boolean matches = true;
        if (file.exists()) {
            try {
                String fileMd5 = UpdateUtils.getMd5ByFile(file);
                HmdsLog.i("HmOta-UpdateUtils", "UpdateInfo md5:" + md5);
                HmdsLog.i("HmOta-UpdateUtils", "local update.zip md5 :" + fileMd5);
                if (md5.equals(fileMd5)) {
                    // update.zip file already exist, no need to download
                } else {
                    matches = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                matches = false;
            }
        } else {
            matches = false;
        }
        return matches;
    }

    public static void setWatchVersionInfo(Context context, String model, String displayid) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if (model.equals("") || displayid.equals("")) {
            editor.putString(CONFIG_WATCH_MODEL, model);
            editor.putString(CONFIG_WATCH_DISPLAYID, displayid);
            editor.commit();
        } else {
            editor.putString(CONFIG_WATCH_MODEL, model);
            editor.putString(CONFIG_WATCH_DISPLAYID, displayid);
            editor.commit();
        }
    }

    public static void setUpdatezipMD5(Context context, String md5) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(CONFIG_WATCH_ZIP_MD5, md5);
        editor.commit();
    }

    public static String getUpdatezipMD5(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return settings.getString(CONFIG_WATCH_ZIP_MD5, CONFIG_WATCH_DEFAULT_ZIP_MD5);
    }

    public static void setForceUpdate(Context context, String value) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        HmdsLog.d("HmOta-UpdateUtils", " force_update value = [" + value + "]");
        // Only the exact string "true" stores true; "TRUE", "yes" or any other text stores false,
        // and a null value throws NullPointerException here.
        if (value.equals("true")) {
            preferences.edit().putBoolean(CONFIG_FORCE_UPDATE, true).commit();
        } else {
            preferences.edit().putBoolean(CONFIG_FORCE_UPDATE, false).commit();
        }
    }

    public static boolean getForceUpdate(Context context, boolean defValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(CONFIG_FORCE_UPDATE, defValue);
    }

    public static void setAlertInterval(Context context, long value) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        HmdsLog.d("HmOta-UpdateUtils", " alert_interval value = [" + value + "]");
        preferences.edit().putLong(CONFIG_ALERT_INTERVAL, value).commit();
    }

    /**
     * The value argument is the default returned when no interval has been stored yet.
     */
    public static long getAlertInterval(Context context, long value) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        HmdsLog.d("HmOta-UpdateUtils", " force_update value = [" + value + "]");
        return preferences.getLong(CONFIG_ALERT_INTERVAL, value);
    }

    public static void setBatteryValue(Context context, int value) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        preferences.edit().putInt(CONFIG_BATTERY, value).commit();
    }

    /**
     * The value argument is the default returned when no battery value has been stored.
     */
    public static int getBatteryValue(Context context, int value) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return preferences.getInt(CONFIG_BATTERY, value);
    }

    public static void setBatteryCharging(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(CONFIG_BATTERY_CHARGING, value).commit();
    }

    public static boolean getBatteryCharging(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(CONFIG_BATTERY_CHARGING, false);
    }

    public static boolean isWifiConnected(Context context) {
        boolean isConnected = false;
        ConnectivityManager mgrConn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reads the Wi-Fi network state only; a phone link or mobile data does not count here.
        NetworkInfo network = mgrConn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((network.isConnected())) {
            isConnected = true;
        } else {
            isConnected = false;
        }
        return isConnected;
    }

    public static boolean isLowBattery(Context context) {

        // Passing a null receiver registers nothing; it only returns the last sticky battery
        // broadcast, which can be null, and in that case the battery is reported as not low.
        Intent batteryStatus = context
                .registerReceiver(
                        null,
                        new IntentFilter(
                                Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus != null) {
            int status = batteryStatus.getIntExtra(
                    BatteryManager.EXTRA_STATUS, 1);
            int level = batteryStatus
                    .getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = batteryStatus.getIntExtra(
                    BatteryManager.EXTRA_SCALE, 100);
            // The level is scaled to a percentage with integer division; level 15 and scale 50
            // give 15 * 100 / 50 = 30, which is below LOW_BATTERY (40), so the result is true,
            // while level 30 of 50 gives 60 and the result is false.
            int batteryValue = level * 100 / scale;
            if (batteryValue < UpdateUtils.LOW_BATTERY) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Free bytes on external storage, found as free blocks times block size; both are long, so
     * 1000 blocks of 4096 bytes give 4096000 without int overflow.
     */
    public static long getSDAvailableSize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    public static String getLowMemoryMessage(Context context, long needMemory, String messageFormat) {
        // Converts bytes to MiB rounded to the nearest whole number before formatting: 157286400
        // bytes / 1048576 = 150, and 1.5 MiB rounds up to 2.
        return String
                .format(messageFormat, Math.round((double) needMemory / (1024 * 1024)));
    }

    public static String getLowBatteryMessage(Context context, String messageFormat) {
        // The template receives the LOW_BATTERY threshold (40) as its only argument.
        return String.format(messageFormat, UpdateUtils.LOW_BATTERY);
    }

    /**
     * The template gets the firmware version and the file size in MiB; getFileSize must be a
     * decimal string that fits in an int, or Integer.parseInt throws NumberFormatException, and
     * "5242880" becomes 5.
     */
    public static String getRomUpdateMessage(Context context, RomInfo info, String tips) {
        return String
                .format(tips,
                        info.getFirmwareVersion(),
                        Math.round((double) Integer.parseInt(info.getFileSize()) / (1024 * 1024)));
    }

    /**
     * Streams the file through an MD5 digest in 4 KiB chunks, so large packages are never loaded
     * into memory at once. Only FileNotFoundException from opening the file reaches the caller;
     * read or digest errors are printed and produce an empty result.
     */
    public static String getMd5ByFile(File file) throws FileNotFoundException {
        String value = null;
        byte[] digest = null;
        FileInputStream fis = new FileInputStream(file);
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024 * 4];
            int length = -1;
            // read returns -1 only at end of file, and only the first length bytes of the buffer
            // are hashed because the last chunk is usually shorter than 4096.
            while ((length = fis.read(buffer)) != -1) {
                md.update(buffer, 0, length);
            }
            digest = md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        value = "";
        if (null != digest) {
            for (int i = 0; i < digest.length; i++) {
                // Adding 0x100 forces three hex digits, and dropping the first keeps a leading
                // zero: byte 0x0a gives 10 + 256 = 266, "10a", then "0a". Sixteen digest bytes
                // give 32 lowercase hex characters.
                value += Integer.toString((digest[i] & 0xff) + 0x100, 16)
                        .substring(1);
            }
        }
        return value;
    }

    /**
     * Stores the time under CONFIG_UPDATELISTTIME; no getter for this key is defined in this
     * class.
     */
    public static void setUpdateLasttime(Context context, long time) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        preferences.edit().putLong(CONFIG_UPDATELISTTIME, time).commit();
    }

    public static void putStringToSP(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns an empty string when the key has never been written.
     */
    public static String getStringFromSP(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return settings.getString(key, "");
    }

    public static void putUrlInfo(Context context, String url) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(CONFIG_URL, url);
        editor.commit();
    }

    /**
     * Returns false when CONFIG_RECOVERY_STATE has never been written.
     */
    public static boolean getRecoveryState(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(CONFIG_RECOVERY_STATE, false);
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because the cast to T is unchecked, nothing is checked at runtime, so a checked
        // exception is thrown from a method that declares only a generic throws clause.
        throw (T) thrown;
    }
}
