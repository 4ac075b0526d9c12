/*
 * Implemented by ViewGroupOverlayApi14 and ViewGroupOverlayApi18, so that callers use one type on
 * every API level.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * What a ViewGroup's overlay offers: drawables and views drawn above its children.
 */
public interface ViewGroupOverlayImpl {
    void add(Drawable drawable);

    void remove(Drawable drawable);

    void add(View view);

    void remove(View view);
}
