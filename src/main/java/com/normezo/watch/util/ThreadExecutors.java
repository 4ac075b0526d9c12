/*
 * Keeps a process-wide registry of executors keyed by name, so callers asking for the same name
 * share one pool. fixed and single only say how to build a pool when none exists; the first
 * request for a name decides its kind and size, and later requests get that pool. Threads carry
 * the pool name as a prefix.
 */
package com.normezo.watch.util;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ThreadExecutors {

    public static final Map<String, ExecutorService> executors = new HashMap<>();

    @NonNull
    public static ExecutorService getOrCreate(String name, ExecutorFactory factory) {
        // Locking the map makes lookup and insert atomic, so two racing callers cannot each create
        // a pool for one name.
        synchronized (executors) {
            ExecutorService executor = executors.get(name);
            if (executor == null) {
                executor = factory.create();
                executors.put(name, executor);
            }
            return executor;
        }
    }

    public static ThreadFactory threadFactory(String name) {
        return createNamedThreadFactory(name);
    }

    @NonNull
    public static ThreadFactory createNamedThreadFactory(String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable r) {
                Thread t = Executors.defaultThreadFactory().newThread(r);
                // Example: name "io" turns a default "pool-1-thread-1" into "io-pool-1-thread-1".
                t.setName(name + "-" + t.getName());
                return t;
            }
        };
    }

    public static ExecutorService fixed(String name, int maxThread) {
        return getOrCreate(name, new ExecutorFactory() {
            @Override
            public ExecutorService create() {
                return Executors.newFixedThreadPool(maxThread, threadFactory(name));
            }
        });
    }

    public static ExecutorService single(String name) {
        return getOrCreate(name, new ExecutorFactory() {
            @Override
            public ExecutorService create() {
                return Executors.newSingleThreadExecutor(threadFactory(name));
            }
        });
    }

    private interface ExecutorFactory {
        ExecutorService create();
    }
}
