/*
 * Sends analytics calls to up to three backends behind one set of static switches: Umeng through
 * MobclickAgent, Mi through MiStatInterface, and Normezo through its anonymous Tracker. config
 * must run first, because until it sets enabled every reporting method returns at once. The full
 * config overload stores the per-backend flags, the debug mode, the channel and a weak application
 * Context, which the context-free event and exception overloads read back later. Each reporting
 * method checks enabled and then calls each switched-on backend in turn, and Mi calls are wrapped
 * so their exceptions are printed instead of thrown. Some calls reach only one backend: the
 * property events go only to Mi, and grouped events and error reports go only to Umeng.
 */
package com.normezo.watch.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.normezo.tools.analytics.EventBuilders;
import com.normezo.tools.analytics.NormezoAnalytics;
import com.normezo.tools.analytics.Tracker;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mistatistic.sdk.BuildSetting;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 友盟, 小米, 华米 统计系统的聚合类,
 * 如果使用的条件存在变动, 重新调用 config 初始化一遍即可
 */
public class Analytics {

    /**
     * Master switch that every reporting method checks first; the short config overload compares
     * against it to decide whether anything has changed.
     */
    public static boolean enabled = false;
    public static boolean umengEnabled = false;
    /**
     * Starts true and no config overload writes it, so Mi is initialized and fed whenever enabled
     * is on, unless this field is set directly.
     */
    public static boolean miEnabled = true;
    public static boolean normezoEnabled = false;
    /**
     * debug, autoTrackPage and channel keep the last values given to the full config overload. The
     * short overload reuses them, so before any full call they are false, false and null.
     */
    public static boolean debug;
    /**
     * Holds the application Context weakly. event(String) and exception(Throwable) read it and
     * drop the call without a report when it is unset or cleared.
     */
    public static WeakReference<Context> contextRef;
    public static boolean autoTrackPage;
    public static String channel;

    public static void config(@NonNull Context context,
                              boolean enabled,
                              boolean umengEnabled,
                              boolean normezoEnabled) {
        Log.d("Analytics", "Config ON : " + enabled);
        // Only a change of the on/off state gets past here. Calling again while already enabled
        // ignores new umengEnabled and normezoEnabled values; use the full overload for that.
        if (enabled == Analytics.enabled) {
            // do nothing, 与目前配置一致
            return;
        }

        // Turning off only clears the flag here, with no SDK call; from then on the reporting
        // methods stop at their enabled check.
        Analytics.enabled = enabled;
        if (Analytics.enabled) {
            // Re-enabling goes through the full overload with the newly passed backend flags but
            // the stored debug, autoTrackPage and channel.
            config(context, true, umengEnabled, normezoEnabled,
                    debug, autoTrackPage, channel);
        }

    }

    public static void config(@NonNull Context context, boolean enabled, boolean umengEnabled, boolean normezoEnabled,
                              boolean debug, boolean autoTrackPage, String channel) {
        // When enabled is false only this flag changes, and debug, autoTrackPage and channel keep
        // their earlier values for a later short config call to reuse.
        Analytics.enabled = enabled;
        if (Analytics.enabled) {
            Analytics.umengEnabled = umengEnabled;
            Analytics.normezoEnabled = normezoEnabled;
            Analytics.debug = debug;
            // The application Context is stored instead of the caller's, so an Activity passed in
            // is not the object kept for later event(String) and exception(Throwable) calls.
            contextRef = new WeakReference<>(context.getApplicationContext());
            Analytics.autoTrackPage = autoTrackPage;
            Analytics.channel = channel;

            Log.d("Analytics", "Config ON, "
                    + "Umeng ON : " + Analytics.umengEnabled
                    + ", MI ON : " + miEnabled
                    + ", Normezo ON: " + Analytics.normezoEnabled
                    + ", Debug : " + debug
                    + ", CurrentChannel : " + channel);

            // Umeng gets only its debug flag and whether it tracks Activity durations itself; no
            // other Umeng setup happens in this method.
            if (Analytics.umengEnabled) {
                MobclickAgent.setDebugMode(debug);
                MobclickAgent.openActivityDurationTrack(autoTrackPage);
            }
            // Mi is initialized with the given channel, debug adds SDK logging, and Mi's own
            // exception catcher is turned off.
            if (miEnabled) {
                // 小米 D3
                MiStatInterface.initialize(context,
                        "YOUR_MI_APP_ID",
                        "YOUR_MI_APP_KEY",
                        channel,
                        false);

                // 关闭 UEP 检测
                BuildSetting.disableUEPChecking();

                if (debug) {
                    MiStatInterface.enableLog();
                }
                MiStatInterface.enableExceptionCatcher(false);
            }
            if (Analytics.normezoEnabled) {
                // The Normezo key is chosen by debug, and the anonymous tracker must be created
                // here before getTracker is used on the following lines.
                NormezoAnalytics.get().initializeAnonymousTracker(debug ? "YOUR_NORMEZO_DEBUG_APP_KEY" : "YOUR_NORMEZO_RELEASE_APP_KEY", channel);

                getTracker().setDebug(debug);
                getTracker().enableAutoTrackPage(autoTrackPage);
                NormezoAnalytics.get().enable(true);

                Log.d("Analytics", "NormezoAnalytics Uid: " + NormezoAnalytics.getAnonymousId(context));
            }

        } else {
            Log.d("Analytics", "Config OFF!!");
        }
    }

    /**
     * Pair with endSession for the same Activity. Normezo keys the page by getLocalClassName, so
     * both calls must see the same Activity class.
     */
    public static void startSession(Activity context) {
        if (!enabled) return;
        if (Analytics.debug) Log.v("Analytics", "Start Session : " + context);

        if (umengEnabled) {
            MobclickAgent.onResume(context);
        }
        if (miEnabled) {
            // Mi SDK failures are printed and swallowed, so they never reach the caller or skip
            // the Normezo call below.
            try {
                MiStatInterface.recordPageStart(context, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (normezoEnabled) {
            getTracker().recordPageStart(context.getLocalClassName());
        }
    }

    /**
     * Mirrors startSession: Umeng gets onPause, Mi gets a page end without arguments, and Normezo
     * gets a page end under the same getLocalClassName key.
     */
    public static void endSession(Activity context) {
        if (!enabled) return;
        if (Analytics.debug) Log.v("Analytics", "End Session : " + context);

        if (umengEnabled) {
            MobclickAgent.onPause(context);
        }
        if (miEnabled) {
            try {
                MiStatInterface.recordPageEnd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (normezoEnabled) {
            getTracker().recordPageEnd(context.getLocalClassName());
        }
    }

    /**
     * Page tracking inside an Activity goes to Umeng and Normezo only; Mi is not told.
     */
    public static void startPage(String page) {
        if (!enabled) return;
        if (debug) Log.v("Analytics", "Start Page : " + page);

        if (umengEnabled) {
            MobclickAgent.onPageStart(page);
        }
        if (normezoEnabled) {
            getTracker().recordPageStart(page);
        }
    }

    /**
     * Pass the same page string as the matching startPage, since Umeng and Normezo both receive it
     * unchanged to close that page.
     */
    public static void endPage(String page) {
        if (!enabled) return;
        if (debug) Log.v("Analytics", "End Page : " + page);

        if (umengEnabled) {
            MobclickAgent.onPageEnd(page);
        }
        if (normezoEnabled) {
            getTracker().recordPageEnd(page);
        }
    }

    /**
     * Only this overload returns early on a null or empty event name, and it does so after the
     * debug log; the other event overloads pass the name straight to the backends.
     */
    public static void event(Context context, String event) {
        if (!enabled) return;
        if (Analytics.debug) Log.v("Analytics", "Event : " + event);
        if (TextUtils.isEmpty(event)) return;

        if (umengEnabled) {
            MobclickAgent.onEvent(context, event);
        }
        if (miEnabled) {
            try {
                // Mi files every event under the single category "Event", with the event name as
                // its key.
                MiStatInterface.recordCountEvent("Event", event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (normezoEnabled) {
            getTracker().record(new EventBuilders.CountEventBuilder().setId(event).build());
        }
    }

    /**
     * No properties: the null map sends Mi through its value-only calculate event and makes Normezo
     * skip extras.
     */
    public static void event(Context context, String event, int value) {
        event(context, event, null, value);
    }

    /**
     * Works only after a full config call with enabled true has stored a Context; otherwise it
     * returns without reporting.
     */
    public static void event(String event) {
        if (!enabled) return;
        if (contextRef == null) return;
        Context context = contextRef.get();
        if (context == null) return;
        event(context, event);
    }

    /**
     * Mi receives the single property as a one-entry map under the key "Property", while Umeng and
     * Normezo receive the string directly.
     */
    public static void event(Context context, String event, String property) {
        if (!enabled) return;
        if (debug) Log.v("Analytics", "Event : " + event + ", Value : " + property);

        if (umengEnabled) {
            MobclickAgent.onEvent(context, event, property);
        }
        if (miEnabled) {
            Map<String, String> map = new HashMap<>();
            map.put("Property", property);
            try {
                MiStatInterface.recordCountEvent("Event", event, map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (normezoEnabled) {
            getTracker().record(EventBuilders.newCountEventBuilder().setId(event).setValue(property).build());
        }
    }

    /**
     * The map goes unchanged to Umeng and Mi, and Normezo copies each of its entries into the
     * event's extras.
     */
    public static void event(Context context, String event, HashMap<String, String> property) {
        if (!enabled) return;
        if (debug) Log.v("Analytics", "Event : " + event + ", Properties : " + property);

        if (umengEnabled) {
            MobclickAgent.onEvent(context, event, property);
        }
        if (miEnabled) {
            try {
                MiStatInterface.recordCountEvent("Event", event, property);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (normezoEnabled) {
            EventBuilders.CountEventBuilder builder = EventBuilders.newCountEventBuilder().setId(event);

            // property must not be null while Normezo is on, since its entries are read here without
            // a check, unlike the valued overload.
            Iterator<Map.Entry<String, String>> iterator = property.entrySet().iterator();
            while(iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                builder.addExtra(entry.getKey(), entry.getValue());
            }
            getTracker().record(builder.build());
        }
    }



    /**
     * Reports a numeric value with optional properties. For example, event "x" with value 5 and a
     * null map reaches Umeng with a null map, Mi as a value-only calculate event and Normezo with
     * no extras.
     */
    public static void event(Context context, String event, HashMap<String, String> property, int value) {
        if (!enabled) return;
        if (debug) Log.v("Analytics", "Event : " + event + ", Properties : " + property + ", Value : " + value);

        if (umengEnabled) {
            MobclickAgent.onEventValue(context, event, property, value);
        }
        if (miEnabled) {
            try {
                if (property == null) {
                    // With no properties, Mi is called with the value widened to long; with a map,
                    // it gets the int value together with the map.
                    long longValue = value;
                    MiStatInterface.recordCalculateEvent("Event", event, longValue);
                } else {
                    MiStatInterface.recordCalculateEvent("Event", event, value, property);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (normezoEnabled) {

            EventBuilders.CalculationEventBuilder builder = EventBuilders.newCalculationEventBuilder()
                    .setId(event)
                    .setValue(value);

            // Extras are added only for a non-null, non-empty map, so a null map is allowed in
            // this overload.
            if (property != null && !property.isEmpty()) {
                Iterator<Map.Entry<String, String>> iterator = property.entrySet().iterator();
                while(iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    builder.addExtra(entry.getKey(), entry.getValue());
                }
            }
            getTracker().record(builder.build());
        }
    }

    /**
     * Wraps one key/value pair in a new map, so this follows the map overload's rules; a null key
     * still gives a one-entry map, because HashMap accepts it.
     */
    public static void event(Context context, String event, String key, String value) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put(key, value);
        event(context, event, properties);
    }

    /**
     * Builds the same one-entry map but sends it through the valued overload, so Mi records a
     * calculate event with the map and Normezo adds the pair as an extra.
     */
    public static void event(Context context, String event, String key, String value, int eventValue) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put(key, value);
        event(context, event, properties, eventValue);
    }

    /**
     * 小米D3 提供的字符串属性收集功能
     */
    public static void propertyEvent(String property, String value) {
        // Only Mi receives these property events, so with Mi off the call does nothing even while
        // enabled is on.
        if (!enabled) return;

        if (miEnabled) {
            try {
                MiStatInterface.recordStringPropertyEvent("Event", property, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 小米D3 提供的数值属性收集功能
     */
    public static void numericPropertyEvent(String property, long value) {
        if (!enabled) return;

        if (miEnabled) {
            try {
                MiStatInterface.recordNumericPropertyEvent("Event", property, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 开始一个组事件收集, 仅友盟支持
     */
    @Deprecated
    public static void startEvent(Context context, String event) {
        // A null property makes the three-argument overload choose the two-argument Umeng call.
        startEvent(context, event, null);
    }

    @Deprecated
    public static void startEvent(Context context, String event, String property) {
        // Only Umeng handles grouped events, so with Umeng off these calls do nothing.
        if (!enabled) return;
        if (debug) Log.v("Analytics", "Start Event : " + event + ", Value : " + property);

        if (umengEnabled) {
            if (property == null) {
                MobclickAgent.onEventBegin(context, event);
            } else {
                MobclickAgent.onEventBegin(context, event, property);
            }
        }
    }

    /**
     * 结束一个组事件收集<br>
     * 小米D3 平台暂不支持
     */
    @Deprecated
    public static void endEvent(Context context, String event) {
        // Use the same event name and property as the matching startEvent, since both calls pass
        // them unchanged to Umeng.
        endEvent(context, event, null);
    }

    @Deprecated
    public static void endEvent(Context context, String event, String property) {
        if (!enabled) return;
        if (debug) Log.v("Analytics", "End Event : " + event + ", Value : " + property);

        if (umengEnabled) {
            if (property == null) {
                MobclickAgent.onEventEnd(context, event);
            } else {
                MobclickAgent.onEventEnd(context, event, property);
            }
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Error reports go to Umeng only.
     */
    public static void exception(Context context, String error) {
        if (!enabled) return;

        if (umengEnabled) {
            MobclickAgent.reportError(context, error);
        }
    }

    public static void exception(Context context, Throwable throwable) {
        if (!enabled) return;

        if (umengEnabled) {
            MobclickAgent.reportError(context, throwable);
        }
    }

    /**
     * Like event(String), this falls back to the stored application Context and drops the report
     * when none is available.
     */
    public static void exception(Throwable throwable) {
        if (!enabled) return;
        if (contextRef == null) return;
        Context context = contextRef.get();
        if (context == null) return;
        exception(context, throwable);
    }

    /**
     * Valid once config has run initializeAnonymousTracker; every call site in this class sits
     * behind a normezoEnabled check.
     */
    public static Tracker getTracker() {
        return NormezoAnalytics.get().getAnonymousTracker();
    }

    /**
     * Returns an empty string, not null, when reporting or Mi is off.
     */
    public static String getMiDeviceId(Context context) {
        if (!enabled) return "";

        if (miEnabled) {
            return MiStatInterface.getDeviceID(context);
        } else {
            return "";
        }
    }

    /**
     * Builds a JSON object with mac and device_id entries and does not check enabled. device_id
     * falls back from the telephony device ID to the MAC address, and then to ANDROID_ID, whenever
     * the earlier value is empty. Any exception in these steps, such as a SecurityException from
     * getDeviceId, makes the method return null.
     */
    @SuppressLint("MissingPermission")
    public static String getUmengDeviceInfo(Context context) {
        try {
            org.json.JSONObject json = new org.json.JSONObject();
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            String deviceId = tm.getDeviceId();

            String mac = null;
            FileReader fstream = null;

            try {
                // The wlan0 address file is tried first and eth0 only when it is missing; if eth0
                // is missing too, the exception leaves through the outer catch and the result is
                // null.
                fstream = new FileReader("/sys/class/net/wlan0/address");
            } catch (FileNotFoundException e) {
                fstream = new FileReader("/sys/class/net/eth0/address");
            }

            BufferedReader in = null;
            if (fstream != null) {
                try {
                    in = new BufferedReader(fstream, 1024);
                    // Only the first line is read, and a read failure is ignored, which leaves mac
                    // null.
                    mac = in.readLine();
                } catch (IOException e) {
                } finally {
                    if (fstream != null) {
                        try {
                            fstream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // org.json's put removes the key when the value is null, so a null mac leaves no mac
            // entry in the JSON.
            json.put("mac", mac);

            if (TextUtils.isEmpty(deviceId)) {
                deviceId = mac;
            }

            if (TextUtils.isEmpty(deviceId)) {
                deviceId = android.provider.Settings.Secure.getString(context.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", deviceId);

            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
