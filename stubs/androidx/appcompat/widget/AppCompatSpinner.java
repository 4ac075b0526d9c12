/*
 * Stand-in for androidx appcompat's AppCompatSpinner (appcompat is used only by the shrunk pieces in
 * unnamed/, and no served version has their one-letter members): b is the spinner's drop-down popup,
 * N the spinner it drops from, a(view) whether a view is attached and visible on screen, c() sizes
 * the list to the spinner's inner width and a(popup) shows the popup.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.Spinner;

public class AppCompatSpinner extends Spinner {
    public AppCompatSpinner(Context context) {
        super(context);
    }

    public static class b extends ListPopupWindow {
        public final AppCompatSpinner N;
        private final Rect visibleRect = new Rect();

        public b(AppCompatSpinner spinner) {
            super(spinner.getContext());
            N = spinner;
            setAnchorView(spinner);
        }

        public boolean a(View view) {
            return view.isAttachedToWindow() && view.getGlobalVisibleRect(visibleRect);
        }

        public void c() {
            setContentWidth(N.getWidth() - N.getPaddingLeft() - N.getPaddingRight());
        }

        public static void a(b popup) {
            popup.show();
        }
    }
}
