/*
 * Process-wide helper that drives a watch's Wi-Fi access point and FTP server by sending command
 * strings over a Transporter channel. init creates the single instance once; its constructor gets
 * the channel, connects it, and attaches data, service-connection and channel listeners. The AP
 * credentials live in the static SSID and PSWD, which are generated when the class loads.
 * enableWifiAP sends them in a DataBundle. Callers can swap in their own AP and FTP state
 * listeners; default listeners built with this object are also kept.
 */
package com.normezo.watch.companion.wififtp;

import android.content.Context;

import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;

import java.security.SecureRandom;
import java.util.Random;

import unnamed.ApStateListener;
import unnamed.FtpChannelListener;
import unnamed.FtpDataListener;
import unnamed.FtpListener;
import unnamed.FtpServiceConnectionListener;

public class WatchWifiFtpUtil {
    /**
     * Wi-Fi access point state codes, from 10 (disabling) to 14 (failed).
     */
    public static final int WIFI_AP_STATE_DISABLING = 10;

    public static final int WIFI_AP_STATE_DISABLED = 11;

    public static final int WIFI_AP_STATE_ENABLING = 12;

    public static final int WIFI_AP_STATE_ENABLED = 13;

    public static final int WIFI_AP_STATE_FAILED = 14;

    /**
     * FTP server state codes 1 to 3.
     */
    public static final int FTP_STATE_DISABLE = 1;

    public static final int FTP_STATE_ENABLE = 2;

    public static final int FTP_STATE_UNKNOW = 3;

    public static final int KEY_MGMT = 4;

    private static final String TAG = "WatchWifiFtpUtil";

    /**
     * The suffix is Random.nextInt(9999), so it runs from 0 to 9998 with no zero padding; it is
     * set once per class load.
     */
    public static String SSID = "normezo-amazfit-" + new Random().nextInt(9999);
    /**
     * Eight alphanumeric characters; only updatePassWord replaces it.
     */
    public static String PSWD = generateRandomString(generateRandomNumber(), 8);

    /**
     * Null until init runs; get returns this field as is.
     */
    public static WatchWifiFtpUtil instance;

    public Context context;

    public Transporter transporter;
    public Transporter.DataListener dataListener = new FtpDataListener(this);

    public WatchWifiFtpUtil(Context context) {
        this.context = context;
        initTransporter();
    }

    public final void initTransporter() {
        // The data listener is attached before connecting, and the connection and channel
        // listeners right after the connect call.
        transporter = Transporter.get(context, "com.normezo.wififtp");
        transporter.addDataListener(dataListener);
        transporter.connectTransportService();
        transporter.addServiceConnectionListener(new FtpServiceConnectionListener(this));
        transporter.addChannelListener(new FtpChannelListener(this));
    }

    public WatchAPStateListener defaultApStateListener = new ApStateListener(this);
    public WatchAPStateListener apStateListener;

    /**
     * Math.random() lies in [0, 1), so the scaled value stays below 100000 and the ceiling gives 0
     * to 100000; e.g. 0.123454 becomes 12345.4, then 12346.
     */
    public static int generateRandomNumber() {
        double random = Math.random();
        if (random * 100000 >= 100000) {
            random = 99999;
        } else {
            random *= 100000;
        }
        return (int) Math.ceil(random);
    }


    /**
     * Builds a string of the given length from the 62 letters and digits below.
     */
    public static String generateRandomString(int seed, int length) {
        // The seed only supplements the secure random source.
        SecureRandom random = new SecureRandom();
        random.setSeed(seed);

        StringBuffer sf = new StringBuffer();
        char[] chars = new char[62];

        chars[0] = 'a';
        chars[1] = 'b';
        chars[2] = 'c';
        chars[3] = 'd';
        chars[4] = 'e';
        chars[5] = 'f';
        chars[6] = 'g';
        chars[7] = 'h';
        chars[8] = 'i';
        chars[9] = 'j';
        chars[10] = 'k';
        chars[11] = 'l';
        chars[12] = 'm';
        chars[13] = 'n';
        chars[14] = 'o';
        chars[15] = 'p';
        chars[16] = 'q';
        chars[17] = 'r';
        chars[18] = 's';
        chars[19] = 't';
        chars[20] = 'u';
        chars[21] = 'v';
        chars[22] = 'w';
        chars[23] = 'x';
        chars[24] = 'y';
        chars[25] = 'z';
        chars[26] = 'A';
        chars[27] = 'B';
        chars[28] = 'C';
        chars[29] = 'D';
        chars[30] = 'E';
        chars[31] = 'F';
        chars[32] = 'G';
        chars[33] = 'H';
        chars[34] = 'I';
        chars[35] = 'J';
        chars[36] = 'K';
        chars[37] = 'L';
        chars[38] = 'M';
        chars[39] = 'N';
        chars[40] = 'O';
        chars[41] = 'P';
        chars[42] = 'Q';
        chars[43] = 'R';
        chars[44] = 'S';
        chars[45] = 'T';
        chars[46] = 'U';
        chars[47] = 'V';
        chars[48] = 'W';
        chars[49] = 'X';
        chars[50] = 'Y';
        chars[51] = 'Z';
        chars[52] = '0';
        chars[53] = '1';
        chars[54] = '2';
        chars[55] = '3';
        chars[56] = '4';
        chars[57] = '5';

        chars[58] = '6';
        chars[59] = '7';
        chars[60] = '8';
        chars[61] = '9';

        int index;
        // nextInt(62) returns 0 to 61, so each pass appends one character and the loop runs
        // exactly length times; a length of 0 or less gives an empty string.
        for (int i = 0; i < length; ) {
            index = Math.abs(random.nextInt(62));
            if (index >= 0 && index < chars.length) {
                sf.append(chars[index]);
                i++;
            }
        }
        return sf.toString();
    }

    /**
     * Only the password is regenerated; SSID keeps its class-load value.
     */
    public static void updatePassWord() {
        PSWD = generateRandomString(generateRandomNumber(), 8);
    }


    public static WatchWifiFtpUtil get() {
        return instance;
    }

    public static void init(Context context) {
        // Later calls are ignored, even with a different context.
        if (instance == null) {
            instance = new WatchWifiFtpUtil(context);
        }
    }

    public static void release() {
        // Leaves instance set, so get still returns the disconnected object and a later init does
        // not build a new one.
        if (instance != null) {
            instance.shutdown();
        }
    }

    public final void shutdown() {
        disconnectTransport();
    }

    public final void disconnectTransport() {
        transporter.disconnectTransportService();
    }

    public void startWatchService() {
        // This command, like the disable and FTP commands below, is sent as a bare action string
        // with no bundle.
        transporter.send("start_service");
    }


    public void setWatchAPStateListener(WatchAPStateListener apStateListener) {
        this.apStateListener = apStateListener;
    }

    public WatchFTPListener ftpListener;
    public WatchFTPListener defaultFtpListener = new FtpListener(this);

    public void setWatchFTPListener(WatchFTPListener ftpListener) {
        this.ftpListener = ftpListener;
    }

    public void enableWifiAP(String ssid, int keyMgmt, String pswd) {
        // The password is masked in the log but goes out in the bundle under key_pswd, together
        // with the SSID and the key-management value.
        Log.d(TAG, "enableWifiAP SSID:" + ssid + " keyMgmt:" + keyMgmt + " PSWD:***");
        DataBundle dataBundle = new DataBundle();
        dataBundle.putString("key_ssid", ssid);
        dataBundle.putString("key_pswd", pswd);
        dataBundle.putInt("key_keymgmt", keyMgmt);
        transporter.send("enable_ap", dataBundle);
    }

    public void disableWifiAP() {
        transporter.send("disable_ap");
    }

    public void enableFTP() {
        transporter.send("enable_ftp");
    }

    public void disableFTP() {
        transporter.send("disable_ftp");
    }
}
