/*
 * Reaches the telephony interface that TelephonyManager keeps hidden. getITelephony calls
 * TelephonyManager's private getITelephony method by reflection and wraps the result; the wrapper
 * then calls endCall and silenceRinger on that object by name. Every step can throw
 * ReflectiveOperationException, which callers must handle.
 */
package com.normezo.watch.companion.wearcalling;

import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/**
 * The hidden telephony interface behind TelephonyManager, reached by reflection.
 */
public class PhoneUtils {

    public static ITelephony getITelephony(TelephonyManager tm) throws ReflectiveOperationException {
        Method method = TelephonyManager.class.getDeclaredMethod("getITelephony");
        // Needed because the method is not public; without it, invoke throws
        // IllegalAccessException.
        method.setAccessible(true);
        Object telephony = method.invoke(tm);
        if (telephony == null) {
            // A null result is reported with the same exception type, so callers deal with a
            // single failure path.
            throw new NoSuchMethodException("no ITelephony");
        }
        return new ITelephony(telephony);
    }

    public static class ITelephony {
        private final Object telephony;

        ITelephony(Object telephony) {
            this.telephony = telephony;
        }

        public boolean endCall() throws ReflectiveOperationException {
            // Looks up the method on the wrapped object's runtime class and unboxes its Boolean
            // result.
            return (Boolean) telephony.getClass().getMethod("endCall").invoke(telephony);
        }

        public void silenceRinger() throws ReflectiveOperationException {
            telephony.getClass().getMethod("silenceRinger").invoke(telephony);
        }
    }
}
