/*
 * createFrom adds a full-size overlay view to the window's content view and returns it. Drawables
 * added to it are kept in a list, drawn in dispatchDraw before its children, and take this view as
 * their callback, so that their invalidations redraw it. Views added to it become its own
 * children.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Before API 18 ViewGroup has no overlay: a view laid over the window's content stands in for
 * it, drawing the added drawables and hosting the added views.
 */
public class ViewGroupOverlayApi14 extends ViewGroup implements ViewGroupOverlayImpl {
    private final List<Drawable> drawables = new ArrayList<>();

    public ViewGroupOverlayApi14(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public static ViewGroupOverlayApi14 createFrom(ViewGroup group) {
        View root = group.getRootView();
        View content = root.findViewById(android.R.id.content);
        // Prefers the android.R.id.content view, then the root, and falls back to the group itself
        // when neither is a ViewGroup.
        ViewGroup host = content instanceof ViewGroup ? (ViewGroup) content
                : root instanceof ViewGroup ? (ViewGroup) root : group;
        ViewGroupOverlayApi14 overlay = new ViewGroupOverlayApi14(group.getContext());
        // MATCH_PARENT spreads it over the whole host, and adding it without an index puts it
        // last, so it draws above the host's other children.
        host.addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return overlay;
    }

    @Override
    public void add(Drawable drawable) {
        drawables.add(drawable);
        // Being the callback routes the drawable's invalidateSelf to this view, which
        // verifyDrawable below accepts.
        drawable.setCallback(this);
        invalidate();
    }

    @Override
    public void remove(Drawable drawable) {
        // Only a drawable this overlay actually holds is detached, so removing an unknown one
        // leaves its callback untouched.
        if (drawables.remove(drawable)) {
            drawable.setCallback(null);
            invalidate();
        }
    }

    @Override
    public void add(View view) {
        // A view can have only one parent, so it is taken from its current one first; addView
        // would otherwise throw.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view);
    }

    @Override
    public void remove(View view) {
        removeView(view);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return drawables.contains(who) || super.verifyDrawable(who);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawables are drawn before the children, so views added through add(View) appear above
        // them.
        for (Drawable drawable : drawables) {
            drawable.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * This view positions none of its children, so added views keep whatever bounds they already
     * have.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
