/*
 * Stand-in for Material Components' BottomAppBar: f(..) gives the bar's background shape.
 */
package com.google.android.material.bottomappbar;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.material.shape.MaterialShapeDrawable;

public class BottomAppBar extends FrameLayout {
    /**
     * A plain shape drawable, without the real bar's top-edge cradle treatment.
     */
    private final MaterialShapeDrawable background = new MaterialShapeDrawable();

    public BottomAppBar(Context context) {
        super(context);
        setBackground(background);
    }

    public static MaterialShapeDrawable f(BottomAppBar bar) {
        return bar.background;
    }
}
