/*
 * Shares one ContentResolver registration per URI among any number of caller observers. register
 * adds the caller to that URI's list in observerLists. Only for the first caller of a URI does it
 * also register a relay observer, kept in observers. The relay runs on one lazily started
 * HandlerThread and forwards each change to a copy of the list. unregister removes the caller and
 * drops the relay once the list is empty.
 */
package com.normezo.watch.util;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.CalendarContract;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("all")
public class ContentObservers {
    /**
     * Holds one relay per URI string, the observer actually registered with the ContentResolver.
     */
    public final static Map<String, ContentObserver> observers = new ConcurrentHashMap<>();
    /**
     * Caller observers per URI string. A list is created on first add and stays in the map after
     * it empties. Changes to the lists happen under the observerLists lock.
     */
    public final static Map<String, List<ContentObserver>> observerLists = new ConcurrentHashMap<>();
    public static volatile Handler handler;

    @Nullable
    public static List<ContentObserver> findObservers(@NonNull Uri uri) {
        List<ContentObserver> values = observerLists.get(uri.toString());
        Log.v("Util-ContentObservers", uri + ", Observers: " + ArraysUtil.toString(values));
        return values;
    }

    /**
     * Creates the thread and handler only while handler is null. Nothing here quits the thread
     * afterwards.
     */
    public static void ensureHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("Util-ContentObservers");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    /**
     * An observer added twice appears twice in the list and is notified twice per change.
     */
    public static void addObserver(@NonNull Uri uri, ContentObserver observer) {
        synchronized (observerLists) {
            List<ContentObserver> values = findObservers(uri);
            if (values == null){
                values = new ArrayList<>();
                observerLists.put(uri.toString(), values);
            }
            values.add(observer);
        }
        Log.v("Util-ContentObservers", "Add Observer: " + observer);
    }

    public static void removeObserver(@NonNull Uri uri, ContentObserver observer) {
        boolean removed = false;
        synchronized (observerLists) {
            List<ContentObserver> values = findObservers(uri);
            if (!ArraysUtil.isEmpty(values)) {
                // List.remove drops only the first matching entry, so a duplicate needs one
                // unregister per add.
                removed = values.remove(observer);
            }
        }
        Log.v("Util-ContentObservers", "Remove Observer: " + observer + ", " + removed);
    }

    @Nullable
    public static List getObservers(Uri uri) {
        return findObservers(uri);
    }

    public static Map getObserverMap() {
       return observerLists;
    }

    @Nullable
    public static ContentObserver getRegisteredObserver(Uri uri) {
        return observers.get(uri.toString());
    }

    public static void register(@NonNull Context context,
                                @NonNull Uri uri,
                                ContentObserver observer,
                                boolean notifyForDescendants) {
        Log.d("Util-ContentObservers", "Register: " + uri + ", " + observer + ", NotifyForDescendants: " + notifyForDescendants);
        ensureHandler();
        // The caller joins the list before the relay check. A later register for an already
        // registered URI therefore only adds a listener, and its notifyForDescendants value is
        // ignored. The first caller's flag stays in force.
        addObserver(uri, observer);

        if (getRegisteredObserver(uri) != null) return;

        final Uri registered = uri;
        ContentObserver contentObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Log.d("Util-ContentObservers", "OnChange, Uri: " + uri + ", SelfChange: " + selfChange);
                synchronized (observerLists) {
                    List<ContentObserver> values = getObservers(registered);
                    if (!ArraysUtil.isEmpty(values)) {
                        // Iterates over a copy, so a listener that unregisters itself during
                        // onChange does not break the loop. Listeners run directly on the handler
                        // thread with the lock held, not on their own handlers.
                        for (ContentObserver observer : new ArrayList<>(values)) {
                            if (observer != null) {
                                // Here uri is the changed URI reported by the resolver. With
                                // descendant notification it can be a child of the registered URI.
                                observer.onChange(selfChange, uri);
                            }
                        }
                    }
                }
            }
        };
        context.getContentResolver().registerContentObserver(uri, notifyForDescendants, contentObserver);
        // Stored after registering, so getRegisteredObserver reports the URI only once the
        // resolver holds the relay.
        observers.put(uri.toString(), contentObserver);
    }

    public static void unregister(@NonNull Context context, @NonNull Uri uri, ContentObserver observer) {
        Log.d("Util-ContentObservers", "Unregister: " + uri + ", " + observer);
        removeObserver(uri, observer);

        boolean isEmpty = false;
        synchronized (observerLists) {
            List<ContentObserver> values = findObservers(uri);
            isEmpty = ArraysUtil.isEmpty(values);
        }

        // The relay is unregistered only when no listener remains. The empty list itself stays in
        // observerLists.
        if (isEmpty) {
            ContentObserver contentObserver = observers.remove(uri.toString());
            context.getContentResolver().unregisterContentObserver(contentObserver);
        }
    }

    public static void registerCalendarEvent(@NonNull Context context, ContentObserver observer) {
        // Registers for the calendar events URI without descendant notification, unless an earlier
        // register of the same URI already set that flag.
        register(context, CalendarContract.Events.CONTENT_URI, observer, false);
    }

    public static void unregisterCalendarEvent(@NonNull Context context, ContentObserver observer) {
        unregister(context, CalendarContract.Events.CONTENT_URI, observer);
    }
}
