/*
 * Exposes a Drawable's top-left corner as a PointF property. set moves the bounds to a new
 * position without changing their width or height.
 */
package unnamed;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Property;

public final class DrawablePositionProperty extends Property<Drawable, PointF> {

    /**
     * get and set both reuse this one rect.
     */
    public Rect bounds = new Rect();

    public DrawablePositionProperty(Class<PointF> type, String name) {
        super(type, name);
    }

    @Override
    public PointF get(Drawable object) {
        object.copyBounds(bounds);
        return new PointF(bounds.left, bounds.top);
    }

    @Override
    public void set(Drawable object, PointF value) {
        object.copyBounds(bounds);

        // For example, (10.6, -2.4) rounds to (11, -2).
        bounds.offsetTo(Math.round(value.x),
                Math.round(value.y));

        object.setBounds(bounds);
    }

}
