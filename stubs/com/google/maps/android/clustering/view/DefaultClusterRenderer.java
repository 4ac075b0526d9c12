/*
 * Stand-in for android-maps-utils' shrunk DefaultClusterRenderer (no served version has its handler
 * g): g is the handler that the renderer's marker tasks message; the map is not rebuilt.
 */
package com.google.maps.android.clustering.view;

import android.os.Handler;
import android.os.Looper;

public class DefaultClusterRenderer {
    public static class g extends Handler {
        public g(Looper looper) {
            super(looper);
        }
    }
}
