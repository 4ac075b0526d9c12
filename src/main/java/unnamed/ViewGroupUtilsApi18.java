/*
 * Looks up the hidden method once, caches it in a static field and invokes it on each call. Any
 * reflective failure is logged, and the call then does nothing.
 */
package unnamed;

import android.view.ViewGroup;

import java.lang.reflect.Method;

/**
 * ViewGroup.suppressLayout(boolean) is hidden from API 18 to 28: it is called by reflection.
 */
public final class ViewGroupUtilsApi18 {
    private static Method suppressLayoutMethod;

    private ViewGroupUtilsApi18() {
    }

    public static void suppressLayout(ViewGroup group, boolean suppress) {
        try {
            if (suppressLayoutMethod == null) {
                suppressLayoutMethod = ViewGroup.class.getDeclaredMethod("suppressLayout", boolean.class);
                // setAccessible lets the hidden method be invoked from outside ViewGroup.
                suppressLayoutMethod.setAccessible(true);
            }
            suppressLayoutMethod.invoke(group, suppress);
        } catch (ReflectiveOperationException e) {
            com.normezo.watch.util.Log.w("ViewGroupUtilsApi18", "suppressLayout failed: " + e);
        }
    }
}
