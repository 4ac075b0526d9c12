/*
 * Runs two small AppCompat helpers inside a Robolectric activity. DialogKeyDispatcher must hand a
 * key event to the dialog's key listener. SpinnerLayoutListener must show popup while the spinner
 * is in the window, and dismiss it once the spinner is removed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppCompatPiecesTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own activity, built and
     * brought up to resumed.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void dialogKeyDispatcherHandsTheKeyToTheDialog() {
        AppCompatDialog dialog = new AppCompatDialog(activity);
        List<KeyEvent> heard = new ArrayList<>();
        // The listener returns the result of add, which is true, so the key counts as handled.
        dialog.setOnKeyListener((d, keyCode, event) -> heard.add(event));
        KeyEvent enter = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);

        // Expected to return the listener's true and to pass on the very same event object.
        assertTrue(new DialogKeyDispatcher(dialog).superDispatchKeyEvent(enter));
        assertEquals(List.of(enter), heard);
    }

    @Test
    public void spinnerLayoutListenerShowsThePopupWhileTheSpinnerIsOnScreenAndDismissesItOnceRemoved() {
        AppCompatSpinner spinner = new AppCompatSpinner(activity);
        // The spinner has to be in the window for global layout passes to reach the listener.
        activity.setContentView(spinner);
        AppCompatSpinner.b popup = new AppCompatSpinner.b(spinner);
        // Layout callbacks come through the tree observer, so popup changes only while the main
        // looper runs.
        spinner.getViewTreeObserver().addOnGlobalLayoutListener(new SpinnerLayoutListener(popup));

        // Idling for 100 ms lets the layout pass run the listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(popup.isShowing());

        ((ViewGroup) spinner.getParent()).removeView(spinner);
        // Removing the spinner triggers another layout pass, and after it the popup is expected to
        // be dismissed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(popup.isShowing());
    }
}
