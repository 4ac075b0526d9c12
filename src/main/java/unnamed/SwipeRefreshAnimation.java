/*
 * Drives the refresh layout from a view Animation: on every frame applyTransformation passes the
 * interpolated time to the layout's c method and leaves the Transformation unchanged.
 */
package unnamed;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class SwipeRefreshAnimation extends Animation {
    public final SwipeRefreshLayout layout;

    public SwipeRefreshAnimation(SwipeRefreshLayout swipeRefreshLayout) {
        this.layout = swipeRefreshLayout;
    }

    public void applyTransformation(float interpolatedTime, Transformation t) {
        this.layout.c(interpolatedTime);
    }
}
