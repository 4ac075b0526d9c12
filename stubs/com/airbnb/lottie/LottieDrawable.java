/*
 * Stand-in for Lottie's LottieDrawable (the animation engine is not rebuilt): a drawable that draws
 * nothing; its contents ask it to redraw with invalidateSelf().
 */
package com.airbnb.lottie;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class LottieDrawable extends Drawable {
    /**
     * Draws nothing and the setters below ignore their arguments, unlike Lottie, whose drawable
     * draws its composition's current frame with the alpha and color filter it was given.
     */
    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
