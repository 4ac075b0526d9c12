/*
 * Feeds each frame of a value animation into the bottom app bar by setting the animated value as
 * the interpolation on what BottomAppBar.f returns.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.google.android.material.bottomappbar.BottomAppBar;

public class BottomAppBarAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final BottomAppBar bar;

    public BottomAppBarAnimatorListener(BottomAppBar bar) {
        this.bar = bar;
    }

    /**
     * The animated value is cast to Float, so the animator must produce floats or this throws
     * ClassCastException.
     */
    public void onAnimationUpdate(ValueAnimator animation) {
        BottomAppBar.f(this.bar).setInterpolation(((Float) animation.getAnimatedValue()).floatValue());
    }
}
