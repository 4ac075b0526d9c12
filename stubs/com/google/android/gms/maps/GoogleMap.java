/*
 * Stand-in for Google Play services' GoogleMap (the map engine is not rebuilt): its circle-click listener type.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Circle;

public final class GoogleMap {
    public interface OnCircleClickListener {
        void onCircleClick(Circle circle);
    }
}
