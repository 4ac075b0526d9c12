/*
 * Covers four small graphics helpers. A Property moves a drawable's top-left corner. A ripple's
 * colour filter reaches a shape nested inside layers and an inset. ViewGroupUtils toggles layout
 * suppression and gives access to the overlay. A converter turns a byte array into a stream. Each
 * test builds its own objects, so no state is shared.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.widget.FrameLayout;

import com.bumptech.glide.load.model.ByteArrayLoader;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawableAndViewTest {
    @Test
    public void drawablePositionMovesTheTopLeftCornerAndKeepsTheSize() {
        DrawablePositionProperty property = new DrawablePositionProperty(PointF.class, "topLeft");
        Drawable drawable = new ShapeDrawable();
        // These bounds give a 30 by 40 drawable, and that size must survive the move.
        drawable.setBounds(10, 20, 40, 60);

        PointF position = property.get(drawable);
        assertEquals(10f, position.x, 0f);
        assertEquals(20f, position.y, 0f);
        // Coordinates are rounded, not cut: 5.6 becomes 6 and 7.4 becomes 7. Adding the kept 30 by
        // 40 size gives right 36 and bottom 47.
        property.set(drawable, new PointF(5.6f, 7.4f));
        assertEquals(new Rect(6, 7, 36, 47), drawable.getBounds());
    }

    @Test
    public void tintableRippleFiltersTheInnerShape() {
        GradientDrawable shape = new GradientDrawable();
        // The shape sits two wrappers deep, inside a LayerDrawable inside an InsetDrawable, so the
        // filter has to pass down through both.
        InsetDrawable content = new InsetDrawable(new LayerDrawable(new Drawable[]{shape}), 4);
        TintableRippleDrawable ripple = new TintableRippleDrawable(ColorStateList.valueOf(Color.GRAY), content, null);
        PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);

        ripple.setColorFilter(filter);

        // assertSame requires the inner shape to hold the same filter object, not an equal copy.
        assertSame(filter, shape.getColorFilter());
    }

    @Test
    public void viewGroupUtilsSuppressesLayoutAndReachesTheOverlay() {
        FrameLayout group = new FrameLayout(RuntimeEnvironment.getApplication());
        // The flag is checked in both directions, so a call that only ever set it would fail.
        ViewGroupUtils.setSuppressLayout(group, true);
        assertTrue(group.isLayoutSuppressed());
        ViewGroupUtils.setSuppressLayout(group, false);
        assertFalse(group.isLayoutSuppressed());

        View view = new View(group.getContext());
        // add gives the view a parent and remove clears it, which shows that the calls reach the
        // group's own overlay.
        ViewGroupOverlayImpl overlay = ViewGroupUtils.getOverlay(group);
        overlay.add(view);
        assertNotNull(view.getParent());
        overlay.remove(view);
        assertNull(view.getParent());
    }

    @Test
    public void byteArrayConverterStreamsTheBytes() throws Exception {
        // Glide's ByteArrayLoader.StreamFactory does the byte-to-stream work that the converter
        // wraps.
        ByteArrayStreamConverter converter = new ByteArrayStreamConverter(new ByteArrayLoader.StreamFactory());
        InputStream stream = converter.convert(new byte[]{1, 2, 3});
        assertEquals(1, stream.read());
        assertEquals(2, stream.read());
        assertEquals(3, stream.read());
        // -1 after the third byte shows the stream holds exactly the given bytes.
        assertEquals(-1, stream.read());
        assertEquals(InputStream.class, converter.getDataClass());
    }
}
