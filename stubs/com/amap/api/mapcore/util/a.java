/*
 * Stand-in for the AMap 3D SDK's shrunk map delegate (a); the map engine is not rebuilt. It keeps
 * what its callers set: render states per parameter id, the render clock, and the callback
 * results handed to d(..). Its shrunk task class a.a comes from TaskBase, since Java source can't
 * nest a class named a in a class named a.
 */
package com.amap.api.mapcore.util;

import java.util.HashMap;
import java.util.Map;

public class a extends TaskBase {
    public final Map<Integer, Integer> renderStates = new HashMap<>();
    public final Engine engine = new Engine();
    public long renderTime = -1;
    public int lastCallbackValue;
    public boolean lastCallbackFlag;

    /** The map engine's parameter store. */
    public static final class Engine {
        public final Map<Integer, int[]> parameters = new HashMap<>();

        public void setParamater(int id, int key, int value1, int value2, int value3, int value4) {
            parameters.put(id, new int[]{key, value1, value2, value3, value4});
        }
    }

    public static void a(com.amap.api.mapcore.util.a delegate, int paramId, int state, boolean enabled) {
        delegate.renderStates.put(paramId, enabled ? state : 0);
    }

    public static Engine k(com.amap.api.mapcore.util.a delegate) {
        return delegate.engine;
    }

    public void resetRenderTimeLong() {
        renderTime = System.currentTimeMillis();
    }

    public void d(int value, boolean flag) {
        lastCallbackValue = value;
        lastCallbackFlag = flag;
    }
}
