/*
 * A process-wide set of identifiers. mark adds one, markLook tests for it, and markDown removes it
 * and reports whether it was there. Items with a null identifier are never marked and always test
 * false.
 */
package com.normezo.watch.transport.httpsupport.transporter.blt;

import android.content.Context;

import com.normezo.watch.transport.httpsupport.model.DataItem;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Marks of the items sent to the peer whose answers are awaited, by identifier. */
public class BltORMM {
    private static BltORMM sInstance;
    /**
     * A concurrent set, so threads can mark and clear items without a lock.
     */
    private final Set<String> marks = ConcurrentHashMap.newKeySet();

    /**
     * Synchronized lazy creation, so all callers share one instance.
     */
    public static synchronized BltORMM getInstance(Context context) {
        if (sInstance == null) sInstance = new BltORMM();
        return sInstance;
    }

    public void mark(DataItem item) {
        if (item.getIdentifier() != null) marks.add(item.getIdentifier());
    }

    public boolean markLook(DataItem item) {
        return item.getIdentifier() != null && marks.contains(item.getIdentifier());
    }

    public boolean markDown(DataItem item) {
        return item.getIdentifier() != null && marks.remove(item.getIdentifier());
    }
}
