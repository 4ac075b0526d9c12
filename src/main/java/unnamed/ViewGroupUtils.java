package unnamed;

import android.os.Build;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

/**
 * Helpers for overlays and layout suppression on ViewGroups, picked by API level.
 */
public class ViewGroupUtils {

    /**
     * Returns the ViewGroupOverlay for the given view group.
     *
     * @param group The ViewGroup for which the overlay is to be returned.
     * @return The ViewGroupOverlay object for the given ViewGroup.
     */
    public static ViewGroupOverlayImpl getOverlay(@NonNull ViewGroup group) {
        // Each call on API 18 and above builds a new wrapper, so callers should not compare
        // overlays returned by separate calls.
        if (Build.VERSION.SDK_INT >= 18) {
            return new ViewGroupOverlayApi18(group);
        }
        return ViewGroupOverlayApi14.createFrom(group);
    }

    /**
     * Suppresses or restores layout() calls on the given view group.
     *
     * @param group    The view group to suppress/restore calls to layout().
     * @param suppress Pass in <code>true</code> to suppress layout() calls.
     *                 Pass <code>false</code> to allow the suppressed calls to continue operating
     *                 normally.
     */
    public static void setSuppressLayout(@NonNull ViewGroup group, boolean suppress) {
        // The same API 18 boundary as getOverlay picks the helper; a suppress=true call should
        // later be matched by false.
        if (Build.VERSION.SDK_INT >= 18) {
            ViewGroupUtilsApi18.suppressLayout(group, suppress);
        } else {
            ViewGroupUtilsApi14.suppressLayout(group, suppress);
        }
    }
}
