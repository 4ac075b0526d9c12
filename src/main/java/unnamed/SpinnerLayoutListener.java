/*
 * Rechecks the spinner popup on each global layout pass: when popup.a accepts popup.N it calls c
 * and the static AppCompatSpinner.b.a, otherwise it dismisses the popup.
 */
package unnamed;

import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatSpinner;

public class SpinnerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final AppCompatSpinner.b popup;

    public SpinnerLayoutListener(AppCompatSpinner.b popup) {
        this.popup = popup;
    }

    public void onGlobalLayout() {
        if (this.popup.a(this.popup.N)) {
            this.popup.c();
            AppCompatSpinner.b.a(this.popup);
            return;
        }
        this.popup.dismiss();
    }
}
