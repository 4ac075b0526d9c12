/*
 * Relays incoming phone calls to a paired watch and can end or silence the call on the phone.
 * Construction wires a transport listener and a call-state listener, both built around this
 * instance, and connects the transport channel. A Handler on a shared background thread serves
 * those collaborators, which reach fields and actions through the static accessors. Outgoing
 * messages all go through sendToWatch, while muteRinger and restoreRingerMode save and put back
 * the ringer and vibrate settings as a pair guarded by ringerSilenced. doClearUp undoes this setup
 * and leaves the instance unusable.
 */
package com.normezo.watch.companion.wearcalling;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.AppUtil;
import com.normezo.watch.util.DeviceCompatibility;
import com.normezo.watch.util.Log;

import java.lang.reflect.Method;

import unnamed.CallingHandler;
import unnamed.CallStateListener;
import unnamed.WearDataListener;

public  class CallingWearHelper {

    /**
     * Gates the extra logging in queryContactName.
     */
    public static final boolean DEBUG = true;
    public Context context;

    public static final String TAG = "CallingWearHelper";

    /**
     * These are static, so saved settings are shared by all instances. They hold -1 only until the
     * first muteRinger, and restoreRingerMode never writes them back before then because
     * ringerSilenced is still false.
     */
    public static int savedRingerMode = -1;
    public static int savedRingerVibrate = -1;
    public static int savedNotificationVibrate = -1;

    public String telNumber;
    public String contactName;

    /**
     * Kept by outside callers through the accessors. decrementPending stops at zero, so hasPending
     * is true only after more increments than decrements.
     */
    public int pendingCount = 0;
    public Transporter.DataListener dataListener;
    /**
     * Set by doInit; sendToWatch quietly drops messages while it is null.
     */
    public Transporter transporter;

    public static HandlerThread callingThread = new HandlerThread("calling-to-wear");
    /**
     * The static block below runs at class initialization, before any instance field, so the
     * thread is already started and getLooper waits for its looper instead of returning null.
     * After doClearUp a new instance starts a new thread.
     */
    public Handler handler = new CallingHandler(this, callingLooper());
    /**
     * Stops a second muteRinger from saving the already-silent settings over the user's originals.
     */
    public boolean ringerSilenced = false;

    /**
     * Created here, but only registered with TelephonyManager in doInit and unregistered in
     * doClearUp.
     */
    public PhoneStateListener phoneStateListener = new CallStateListener(this);

    /**
     * Field initializers run before this body, so handler and phoneStateListener already exist
     * when doInit registers them.
     */
    public CallingWearHelper(Context context) {
        this.context = context;
        doInit();
    }

    static {
        callingThread.start();
    }

    /**
     * Synchronized so that concurrent callers, after doClearUp has nulled the thread, create only
     * one replacement.
     */
    public static synchronized Looper callingLooper() {
        if (callingThread == null) {
            callingThread = new HandlerThread("calling-to-wear");
            callingThread.start();
        }
        return callingThread.getLooper();
    }


    public static String findContactName(Context context, String telNumber) {
        //根据号码查询联系人名单
        return queryContactName(context, telNumber);
    }

    public static String queryContactName(Context context, String telNumber) {
        Cursor cursor = null;
        try {
            // No selection is given: every phone row is read and matched in Java, so the cost
            // grows with the size of the contact list.
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);

            if (cursor == null) {
                Log.d(TAG, "cursor is null!!!");
                return telNumber;
            }

            if (DEBUG) {
                Log.d(TAG, "cursor count:" + cursor.getCount());
            }

            String name;
            String phoneNumber;
            while (cursor.moveToNext()) {
                name = cursor.getString(0);
                phoneNumber = cursor.getString(1);

                // Rows without a number are skipped before they are compared.
                if (TextUtils.isEmpty(phoneNumber)) {
                    continue;
                }

                // PhoneNumberUtils.compare matches loosely, so formatting differences such as
                // spaces or dashes do not prevent a match. The first matching row wins.
                if (PhoneNumberUtils.compare(phoneNumber, telNumber)) {
                    if (DEBUG) {
                        Log.d(TAG, "find contact name success");
                    }
                    //如果号码一致，直接返回联系人名称
                    return name;
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing contacts permission, is logged and falls through to
            // the number fallback.
            Log.i(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // When nothing matches, the number itself is returned, so callers still get something to
        // show.
        return telNumber;
    }

    // 供监听器与 Handler 访问内部状态的静态方法
    public static String getTelNumber(CallingWearHelper helper) {
        return helper.telNumber;
    }

    public static String setTelNumber(CallingWearHelper helper, String telNumber) {
        helper.telNumber = telNumber;
        return telNumber;
    }

    public static String getContactName(CallingWearHelper helper) {
        return helper.contactName;
    }

    public static String setContactName(CallingWearHelper helper, String contactName) {
        helper.contactName = contactName;
        return contactName;
    }

    public static void accessIncrementPending(CallingWearHelper helper) {
        helper.incrementPending();
    }

    public static void accessSendUserAnswered(CallingWearHelper helper, String contactName) {
        helper.sendUserAnswered(contactName);
    }

    public static void accessSendUserHangOff(CallingWearHelper helper, String contactName) {
        helper.sendUserHangOff(contactName);
    }

    public static boolean accessHasPending(CallingWearHelper helper) {
        return helper.hasPending();
    }

    public static void accessDecrementPending(CallingWearHelper helper) {
        helper.decrementPending();
    }

    public static void accessRestoreRingerMode(CallingWearHelper helper) {
        helper.restoreRingerMode();
    }

    public static Context getContext(CallingWearHelper helper) {
        return helper.context;
    }

    public static void accessSilenceIncomingRinger(CallingWearHelper helper) {
        helper.silenceIncomingRinger();
    }

    public static void accessHangUpCall(CallingWearHelper helper) {
        helper.hangUpCall();
    }

    public static void accessSendHeartBeat(CallingWearHelper helper) {
        helper.sendHeartBeat();
    }

    public static Handler getHandler(CallingWearHelper helper) {
        return helper.handler;
    }

    public final void incrementPending(){
        pendingCount++;
    }

    /**
     * Saves all three settings before changing any of them, so restoreRingerMode has the
     * originals.
     */
    public final void muteRinger(Context ctx) {
        if(ringerSilenced == true){
            return;
        }
        AudioManager audioManager   = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        savedRingerMode             = audioManager.getRingerMode();
        savedRingerVibrate          = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
        savedNotificationVibrate    = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION);
        ringerSilenced              = true;

        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
        audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
    }

    public final void sendUserAnswered(String contactName) {
        DataBundle dataBundle = new DataBundle();
        dataBundle.putString("KEY_CALL_ELEMENT", this.contactName);
        sendToWatch("transport_module_calling_to_wear.ACTION_USER_ANSWERED", dataBundle);
    }

    /**
     * A null or empty action is logged and sent as an empty string rather than dropped.
     */
    public final void sendToWatch(String action, DataBundle dataBundle) {
        if (TextUtils.isEmpty(action)) {
            Log.d(TAG, "Want send action null, which NOT allowed!");
            action = "";
        }

        if (transporter != null) {
            Log.d(TAG, "sending to watch! ACTION: "+action);
            transporter.send(action, dataBundle);
        }
    }

    public final void hangUpCall() {
        Log.d(TAG, "End Call!!");
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any Throwable from this path is logged, and the TelecomManager route is tried next.
            PhoneUtils.getITelephony(tm).endCall();
        } catch (Throwable e) {
            Log.w(TAG, "endCall exception", e);
            endCallByReflection();
        }

        // The ringer is restored whichever path ended the call.
        restoreRingerMode();
    }

    public final void sendUserHangOff(String contactName) {
        // Restores the ringer before telling the watch the call ended.
        restoreRingerMode();

        DataBundle dataBundle = new DataBundle();
        dataBundle.putString("KEY_CALL_ELEMENT", this.contactName);
        sendToWatch("transport_module_calling_to_wear.ACTION_USER_HANG_OFF", dataBundle);
    }

    public final void endCallByReflection() {
        /** 在 android 8.0 及以上设备上，通过反射调用 TelecomManager 的 endCall 结束通话 */

        try {
            if (!DeviceCompatibility.isO()) {
                return;
            }
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            Class telecomClass = TelecomManager.class;

            // Looks up the no-argument endCall on TelecomManager and forces access to it; a
            // missing method or a refused call is only logged.
            Method endCall = telecomClass.getDeclaredMethod("endCall");
            endCall.setAccessible(true);
            endCall.invoke(telecomManager);
        } catch (Exception e) {
            Log.w(TAG, "endCallInternal exception", e);
        }
    }

    public final void silenceIncomingRinger() {
        Log.d(TAG, "Silent Ringer!!");

        try {
            // Muting comes first so the settings are saved and the ringer is quiet even when
            // silenceRinger below throws.
            muteRinger(context);

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            PhoneUtils.getITelephony(tm).silenceRinger();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final boolean hasPending() {
        if (pendingCount > 0) {
            return true;
        }
        return false;
    }

    public final boolean isRinging() {
        TelephonyManager tm	= (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Reads the phone's current call state each time; nothing is cached.
        if (tm.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
            return true;
        } else {
            return false;
        }
    }

    public final void decrementPending(){
        if(pendingCount > 0){
            pendingCount--;
        }
    }

    public final void sendHeartBeat() {
        // Heartbeats are only sent while the phone is still ringing, and they carry no payload.
        if (isRinging()) {
            sendToWatch("com.normezo.watch.phonespecial.ACTION_HEART_BEAT", null);
        }
    }

    public final void restoreRingerMode() {
        if(ringerSilenced == false){
            return;
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Puts back the saved values in the same three steps that muteRinger changed, then clears
        // the guard.
        audioManager.setRingerMode(savedRingerMode);
        audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, savedRingerVibrate);
        audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, savedNotificationVibrate);
        ringerSilenced	=	false;
    }


    //---外部调用

    public void handleCallingToWear(String contactName){
        handleCallingToWear(contactName,false);
    }

    /**
     * 收到电话，调用该方法将通知连接上的手表，
     * @param NFTest  是否是测试，在测试模式下将因为没有telnumber而不会发生通话，但可以测试推送
     */
    public void handleCallingToWear(String contactName, boolean NFTest) {
        // Stored before the empty check, so an empty name still replaces the previous one and is
        // what sendUserAnswered and sendUserHangOff later send.
        this.contactName = contactName;
        if (TextUtils.isEmpty(contactName)) {
            Log.d(TAG, "null contact name . ");
            return;
        }

        DataBundle dataBundle = new DataBundle();
        dataBundle.putString("KEY_CALL_ELEMENT", this.contactName);
        if (NFTest) {         //Test : No Handup opreation, when not call up.
            dataBundle.putString("KEY_CALL_TELNUMBER", "");
        } else {
            dataBundle.putString("KEY_CALL_TELNUMBER", this.telNumber);
        }
        dataBundle.putInt("KEY_APP_VERSION_CODE", AppUtil.getVersionCode(context));
        dataBundle.putBoolean("KEY_NF_TEST", NFTest);
        // The heartbeat interval value sent to the watch is 10000 in test mode and 5000 for a real
        // call.
        dataBundle.putInt("KEY_HB_INTERNAL", NFTest ? 10000 : 5000);

        sendToWatch("transport_module_calling_to_wear.ACTION_INCOMMING_CALL", dataBundle);
    }

    public void doInit() {
        // The listener must exist before addDataListener below registers it.
        initDataListener();
        transporter = Transporter.get(context, "transport_module_calling_to_wear");
        transporter.addDataListener(dataListener);
        transporter.connectTransportService();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);         //观察来电状态
        // Registers for call-state changes; the same listener object stays in use until doClearUp
        // passes LISTEN_NONE.
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @SuppressLint("NewApi")
    public void doClearUp() {
        restoreRingerMode();

        if (handler != null) {
            // quitSafely lets messages that are already due run, then stops the shared looper.
            handler.getLooper().quitSafely();
        }

        if (transporter != null) {
            transporter.removeDataListener(dataListener);
        }

        if (phoneStateListener != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        // With every field nulled, context included, later calls on this instance that reach
        // context will fail, so a new instance is needed instead.
        handler             = null;
        callingThread       = null;
        phoneStateListener  = null;
        dataListener        = null;
        context             = null;
    }

    public void initDataListener() {
        // Each call replaces the listener; one already added to the transporter is not removed
        // here.
        dataListener = new WearDataListener(this);
    }

}
