/*
 * Adapts the Maps binder click callback to the app's circle listener: each zza call wraps the
 * received zzh in a new Circle and passes it to onCircleClick.
 */
package unnamed;

import com.google.android.gms.internal.maps.zzh;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.zzw;
import com.google.android.gms.maps.model.Circle;

public final class CircleClickDispatcher extends zzw {
    public final GoogleMap.OnCircleClickListener listener;

    public CircleClickDispatcher(GoogleMap googleMap, GoogleMap.OnCircleClickListener onCircleClickListener) {
        this.listener = onCircleClickListener;
    }

    public final void zza(zzh circle) {
        this.listener.onCircleClick(new Circle(circle));
    }
}
