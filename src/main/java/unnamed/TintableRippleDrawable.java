/*
 * A ripple drawable that passes a color filter only to the innermost shape of its content, not to
 * the whole ripple.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@TargetApi(21)
public class TintableRippleDrawable extends RippleDrawable
{
    public TintableRippleDrawable(@NonNull ColorStateList color, @Nullable InsetDrawable content, @Nullable Drawable mask) {
        super(color, content, mask);
    }

    @Override
    public void setColorFilter (ColorFilter colorFilter)
    {
        // When content was given, it is layer 0, and this line assumes that layer is an
        // InsetDrawable wrapping a LayerDrawable whose first layer is a GradientDrawable; any
        // other structure throws ClassCastException. With no layer 0 the filter is dropped, since
        // super is never called.
        if (getDrawable(0) != null) ((GradientDrawable) ((LayerDrawable) ((InsetDrawable) getDrawable(0)).getDrawable()).getDrawable(0)).setColorFilter(colorFilter);
    }
}
