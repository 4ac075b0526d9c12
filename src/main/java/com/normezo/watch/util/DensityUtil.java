/*
 * Converts between dp, sp and pixels using the display density, cached in static fields that start
 * at -1 to mean unread. getDensity fills density and, on its first read, originalDensity.
 * setDensityDPI rewrites the resources' density, clears the caches and reads the new value.
 */
package com.normezo.watch.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DensityUtil {
    public static float density = -1.0f;
    public static float densityScale = -1.0f;
    public static float originalDensity = -1.0f;

    public static float dpToPx(Context context, float dp) {
        return getDensity(context) * dp;
    }

    public static float getDensity(Context context) {
        if (density < 0.0f) {
            if (context == null) {
                // Without a Context a default of 3.0 is returned but not cached, so a later call
                // with a Context still reads the real value.
                return 3.0f;
            }
            density = context.getResources().getDisplayMetrics().density;
            if (originalDensity < 0.0f) {
                originalDensity = density;
            }
        }
        return density;
    }

    public static float getDensityScale(Context context) {
        if (densityScale < 0.0f) {
            if (context == null) {
                return 1.0f;
            }
            // Density relative to 3.0, e.g. 2.0 gives about 0.667.
            densityScale = context.getResources().getDisplayMetrics().density / 3.0f;
        }
        return densityScale;
    }

    public static float getOriginalDensity(Context context) {
        if (originalDensity < 0.0f) {
            getDensity(context);
        }
        return originalDensity;
    }

    public static float pxToDp(Context context, float px) {
        return px / getDensity(context);
    }

    public static void setDensityDPI(Context context, int dpi) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Configuration configuration = context.getResources().getConfiguration();
        configuration.densityDpi = dpi;
        metrics.densityDpi = dpi;
        // DENSITY_DEFAULT is 160, so 480 dpi gives density 3.0.
        metrics.density = ((float) dpi) / DisplayMetrics.DENSITY_DEFAULT;
        context.getResources().updateConfiguration(configuration, metrics);
        // originalDensity is not cleared, so it keeps the first value recorded.
        density = -1.0f;
        densityScale = -1.0f;
        getDensity(context);
    }

    public static float sp2px(Context context, float sp) {
        // COMPLEX_UNIT_SP applies the user font scale.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
