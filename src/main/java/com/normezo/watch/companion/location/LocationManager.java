/*
 * A process-wide singleton guards its listener list with its own monitor. requestLocation
 * registers one system listener for a single update on the main looper, and onLocationChanged fans
 * that fix out to a snapshot of the listeners. Nothing is cached, so a listener added after a fix
 * waits for the next request.
 */
package com.normezo.watch.companion.location;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.normezo.watch.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one source of the phone's location: requestLocation asks the system for a single fix
 * (network first, else GPS) and hands it to every added listener.
 */
public class LocationManager {
    private static final String TAG = "LocationManager";
    private static LocationManager sManager;

    private final Context context;
    private final List<LocationListener> listeners = new ArrayList<>();
    private final android.location.LocationListener systemListener = this::onLocationChanged;

    private LocationManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LocationManager getManager(Context context) {
        // Passing a different application context replaces the instance, which drops every
        // listener registered on the old one.
        if (sManager == null || sManager.context != context.getApplicationContext()) {
            sManager = new LocationManager(context);
        }
        return sManager;
    }

    public synchronized void addLocationListener(LocationListener listener) {
        // Duplicates, judged by equals, are ignored, so a listener is called once per fix.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeLocationListener(LocationListener listener) {
        listeners.remove(listener);
    }

    public void requestLocation() {
        android.location.LocationManager system =
                (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : new String[]{android.location.LocationManager.NETWORK_PROVIDER,
                    android.location.LocationManager.GPS_PROVIDER}) {
                // Network is tried before GPS, and only the first enabled provider is asked.
                if (system.isProviderEnabled(provider)) {
                    system.requestSingleUpdate(provider, systemListener, Looper.getMainLooper());
                    return;
                }
            }
            Log.w(TAG, "No location provider enabled");
        } catch (SecurityException e) {
            Log.w(TAG, "No location permission", e);
        }
    }

    private void onLocationChanged(Location location) {
        List<LocationListener> copy;
        synchronized (this) {
            // The list is copied under the lock, so listeners may add or remove themselves during
            // the callback.
            copy = new ArrayList<>(listeners);
        }
        for (LocationListener listener : copy) {
            listener.onLocationChanged(location);
        }
    }
}
