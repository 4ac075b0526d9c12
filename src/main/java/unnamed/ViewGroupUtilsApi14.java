/*
 * suppressLayout installs one shared LayoutTransition that animates nothing to suppress layout,
 * and it puts the group's saved transition back to resume it.
 */
package unnamed;

import android.animation.LayoutTransition;
import android.view.ViewGroup;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Before API 18: a layout transition that always reports a layout change makes the group skip
 * layout(); the group's own transition is kept aside and put back when layout resumes.
 */
public final class ViewGroupUtilsApi14 {
    /**
     * Weak keys let a group be collected while still suppressed. Each group has at most one saved
     * transition.
     */
    private static final Map<ViewGroup, LayoutTransition> SAVED = new WeakHashMap<>();
    private static LayoutTransition emptyTransition;

    private ViewGroupUtilsApi14() {
    }

    public static void suppressLayout(ViewGroup group, boolean suppress) {
        // Built once, on the first call, and shared by every group.
        if (emptyTransition == null) {
            emptyTransition = new LayoutTransition() {
                @Override
                public boolean isChangingLayout() {
                    return true;
                }
            };
            // With every animator cleared, the transition animates nothing while it is installed.
            emptyTransition.setAnimator(LayoutTransition.APPEARING, null);
            emptyTransition.setAnimator(LayoutTransition.DISAPPEARING, null);
            emptyTransition.setAnimator(LayoutTransition.CHANGE_APPEARING, null);
            emptyTransition.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, null);
            emptyTransition.setAnimator(LayoutTransition.CHANGING, null);
        }
        if (suppress) {
            LayoutTransition current = group.getLayoutTransition();
            // Skipping the shared transition keeps a second suppress from saving it and later
            // restoring it as the group's own.
            if (current != null && current != emptyTransition) {
                SAVED.put(group, current);
            }
            group.setLayoutTransition(emptyTransition);
        } else {
            // Resuming restores the saved transition, or null if the group had none, then requests
            // the layout that was skipped meanwhile.
            group.setLayoutTransition(SAVED.remove(group));
            group.requestLayout();
        }
    }
}
