/*
 * Stand-in for Material Components' BaseTransientBottomBar: its layout, which a(..) makes clickable
 * without touch exploration and focusable with it.
 */
package com.google.android.material.snackbar;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseTransientBottomBar {
    public static class SnackbarBaseLayout extends FrameLayout {
        public SnackbarBaseLayout(Context context) {
            super(context);
        }

        public static void a(SnackbarBaseLayout layout, boolean touchExplorationEnabled) {
            layout.setClickable(!touchExplorationEnabled);
            layout.setFocusable(touchExplorationEnabled);
        }
    }
}
