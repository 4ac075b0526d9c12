/*
 * Stand-in for Material Components' MaterialShapeDrawable (material is used only by unnamed/ pieces
 * whose shrunk members no served version has): keeps the interpolation of its shape's edges.
 */
package com.google.android.material.shape;

import android.graphics.drawable.GradientDrawable;

public class MaterialShapeDrawable extends GradientDrawable {
    private float interpolation = 1f;

    /**
     * Only stores the value and redraws, unlike Material, whose drawable scales its shape's edge
     * and corner treatments by it when drawing.
     */
    public void setInterpolation(float interpolation) {
        if (this.interpolation != interpolation) {
            this.interpolation = interpolation;
            invalidateSelf();
        }
    }

    public float getInterpolation() {
        return interpolation;
    }
}
