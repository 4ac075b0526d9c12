/*
 * Callback that LocationManager calls with each location fix it receives.
 */
package com.normezo.watch.companion.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
