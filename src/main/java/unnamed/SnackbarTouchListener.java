/*
 * Relays changes of the accessibility touch-exploration state to the snackbar layout: each
 * callback passes the layout and the new enabled flag to the static SnackbarBaseLayout.a.
 */
package unnamed;

import androidx.core.view.accessibility.AccessibilityManagerCompat;

import com.google.android.material.snackbar.BaseTransientBottomBar;

public class SnackbarTouchListener implements AccessibilityManagerCompat.TouchExplorationStateChangeListener {
    public final BaseTransientBottomBar.SnackbarBaseLayout layout;

    public SnackbarTouchListener(BaseTransientBottomBar.SnackbarBaseLayout baseLayout) {
        this.layout = baseLayout;
    }

    public void onTouchExplorationStateChanged(boolean isEnabled) {
        BaseTransientBottomBar.SnackbarBaseLayout.a(this.layout, isEnabled);
    }
}
