/*
 * Stand-in for androidx SwipeRefreshLayout (not used by the app; its shrunk c(float) matches no
 * served version): c(t) moves the refresh indicator from where it was back toward its start.
 */
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.view.ViewGroup;

public class SwipeRefreshLayout extends ViewGroup {
    public int from;
    public int originalOffsetTop;
    public int currentTargetOffsetTop;

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public void c(float interpolatedTime) {
        currentTargetOffsetTop = from + (int) ((originalOffsetTop - from) * interpolatedTime);
    }

    /**
     * Lays out nothing here, whereas SwipeRefreshLayout positions its content and its refresh
     * circle.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
