/*
 * A class that cannot be instantiated and holds one static volatile flag, which release() sets to
 * true.
 */
package com.normezo.watch.componentlinker.service.impl;

/** The component linker's command server; release() ends it when the app terminates. */
public final class ComponentLinkerCmdServer {
    private static volatile boolean released;

    private ComponentLinkerCmdServer() {
    }

    public static void release() {
        released = true;
    }
}
