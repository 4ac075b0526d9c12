/*
 * Part of the AMap 3D SDK stand-in (see a.java): holds the shrunk task class that a inherits as a.a,
 * a runnable with the result fields f and b.
 */
package com.amap.api.mapcore.util;

public class TaskBase {
    public static class a implements Runnable {
        public final Object owner;
        public int f;
        public boolean b;

        public a(Object owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
        }
    }
}
