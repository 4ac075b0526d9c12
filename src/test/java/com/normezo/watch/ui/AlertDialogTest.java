/*
 * Drives the dialog builders under Robolectric. Each test builds a dialog through the static
 * AlertDialog or LoadingDialog entry points and shows it on a bare activity. It then idles the
 * main looper so the fragment transaction commits before the dialog's decor view is inspected. The
 * show, click and text helpers all follow that pattern, and every click is followed by another
 * idle so dismissals settle. Listener callbacks append their `which` code, or 0 for a cancel, to
 * the shared clicks list. Each test checks that list at the end to confirm both which listeners
 * fired and in what order.
 */
package com.normezo.watch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normezo.watch.ui.dialog.AlertDialog;
import com.normezo.watch.ui.dialog.AlertDialogFragment;
import com.normezo.watch.ui.dialog.LoadingDialog;
import com.normezo.watch.ui.dialog.LoadingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogTest {
    private Activity activity;
    /**
     * Holds callback codes in the order they fired; JUnit makes a new test object per method, so
     * the list starts empty in every test.
     */
    private final List<Integer> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Idles the main looper first because show only schedules the fragment commit; without it
     * getDialog() could still be null or not yet showing. Returns the dialog window's decor view
     * so ids from the dialog layout can be looked up.
     */
    private View show(DialogFragment fragment) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.getDialog().isShowing());
        return fragment.getDialog().getWindow().getDecorView();
    }

    /**
     * performClick returns true only when a click listener is attached, so the assert also proves
     * the view is wired; the idle afterwards lets any dismissal transaction run before the caller
     * checks the fragment manager.
     */
    private void click(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void buttonsCallTheirListenerWithTheirCodeAndDismiss() {
        // Two-button case: the test expects title and message in their own views, both buttons
        // visible, and a confirm click to remove the fragment with tag "two".
        DialogFragment two = AlertDialog.setTitle("Unbind")
                .setMessage("Unbind the watch?")
                .setNegativeBtn("No", (d, which) -> clicks.add(which))
                .setPositiveBtn("Yes", (d, which) -> clicks.add(which))
                .show(activity, "two");
        View root = show(two);
        assertEquals("Unbind", text(root, R.id.title));
        assertEquals("Unbind the watch?", text(root, R.id.dialog_msg));
        assertEquals(View.VISIBLE, root.findViewById(R.id.dialog_btn_cancel).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.dialog_btn_confirm).getVisibility());
        click(root, R.id.dialog_btn_confirm);
        assertNull(activity.getFragmentManager().findFragmentByTag("two"));

        // No title is set here, so title_layout is expected GONE; setPositiveBtn without a
        // listener still adds the button, and only the negative listener records a code.
        DialogFragment two2 = AlertDialog.setMessage("Again?")
                .setNegativeBtn("No", (d, which) -> clicks.add(which))
                .setPositiveBtn("Yes")
                .show(activity, "two2");
        root = show(two2);
        assertEquals(View.GONE, root.findViewById(R.id.title_layout).getVisibility());
        click(root, R.id.dialog_btn_cancel);
        // Passes whether the dialog reference has been cleared or the dialog is merely hidden
        // after the cancel click.
        assertFalse(two2.getDialog() != null && two2.getDialog().isShowing());

        // A lone positive button: the cancel slot is expected GONE and the confirm button carries
        // the "OK" label.
        DialogFragment one = AlertDialog.setMessage("Bound")
                .setPositiveBtn("OK", (d, which) -> clicks.add(which))
                .show(activity, "one");
        root = show(one);
        assertEquals(View.GONE, root.findViewById(R.id.dialog_btn_cancel).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.dialog_btn_confirm).getVisibility());
        assertEquals("OK", text(root, R.id.dialog_btn_confirm));
        click(root, R.id.dialog_btn_confirm);

        // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE, giving confirm,
        // cancel, then OK in that order.
        assertEquals(List.of(-1, -2, -1), clicks);
    }

    /**
     * Minimal content fragment whose single TextView lets the test find it as the first child of
     * the dialog's content container.
     */
    public static class ContentFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            TextView view = new TextView(inflater.getContext());
            view.setText("content view");
            return view;
        }
    }

    @Test
    public void neutralButtonTakesTheCancelSlotAndContentGoesBelowTheMessage() {
        // With positive, negative and neutral all set, the neutral button is expected to take the
        // cancel slot with its own label while confirm is hidden. Its click reports -2
        // (BUTTON_NEGATIVE), not BUTTON_NEUTRAL (-3).
        DialogFragment dialog = AlertDialog.setContent(new ContentFragment())
                .setTitle("Pick")
                .setPositiveBtn("Yes")
                .setNegativeBtn("No")
                .setNeutralBtn("Got it", (d, which) -> clicks.add(which))
                .show(activity, "neutral");
        View root = show(dialog);
        ViewGroup container = root.findViewById(R.id.dialog_content_msg);
        assertEquals("content view", ((TextView) container.getChildAt(0)).getText().toString());
        assertEquals("Got it", text(root, R.id.dialog_btn_cancel));
        assertEquals(View.GONE, root.findViewById(R.id.dialog_btn_confirm).getVisibility());
        click(root, R.id.dialog_btn_cancel);
        assertEquals(List.of(-2), clicks);
        // The nested ternary yields null, and so passes, when the dialog is either released or no
        // longer showing.
        assertNull(dialog.getDialog() == null ? null : dialog.getDialog().isShowing() ? "showing" : null);
    }

    @Test
    public void tapOnTheDimAreaCancelsUnlessNotCancelable() {
        // A tap on the dim area of a cancelable dialog should fire the cancel listener, recorded
        // as 0, and remove the "dim" fragment.
        DialogFragment dialog = AlertDialog.setMessage("Tap outside")
                .setOnCancelListener(d -> clicks.add(0))
                .show(activity, "dim");
        click(show(dialog), R.id.dim_part);
        assertEquals(List.of(0), clicks);
        assertNull(activity.getFragmentManager().findFragmentByTag("dim"));

        // After setCancelable(false) the same tap must leave the dialog showing; click still
        // asserts that the dim view has a listener.
        DialogFragment fixed = AlertDialog.setMessage("Stay").setCancelable(false).show(activity, "fixed");
        click(show(fixed), R.id.dim_part);
        assertTrue(fixed.getDialog().isShowing());
    }

    @Test
    public void loadingDialogShowsMessageProgressAndSpinner() {
        // Progress settings are applied before show, so the test also proves they carry over once
        // the view exists; the later setProgress(7) checks that updates still work after show.
        AlertDialogFragment loading = (AlertDialogFragment) LoadingDialog.setMessage("Syncing").build();
        loading.setProgressVisible(true);
        loading.setMaxProgress(10);
        loading.setProgress(4);
        loading.show(activity.getFragmentManager(), "loading");
        View root = show(loading);
        assertEquals("Syncing", text(root, R.id.loading_msg));
        assertEquals(View.VISIBLE, root.findViewById(R.id.progress).getVisibility());
        loading.setProgress(7);
        assertEquals(7, loading.getProgress());

        // Draws the whole decor view into a bitmap so the spinner's onDraw runs. The Math.max(...,
        // 1) keeps the size at least 1 because createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The spinner is expected as the first child of the fragment's root view.
        LoadingView spinner = (LoadingView) ((ViewGroup) loading.getView()).getChildAt(0);
        assertNotNull(spinner.backgroundBitmap);
        // After one draw the spinner is expected to have built its background bitmap and to hold
        // 12 in minuteAngle.
        assertEquals(12, spinner.minuteAngle);

        // LoadingDialog.dismiss removes the fragment once the looper idles; showing with a null
        // activity is expected to return a fragment instead of throwing.
        LoadingDialog.dismiss(loading);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("loading"));
        assertNotNull(LoadingDialog.setMessage("not shown").show((Activity) null, "none"));
    }

    @Test
    public void loadingViewDrawsAgainAfterBeingReattached() {
        // Draws, detaches, reattaches and draws again, then expects backgroundBitmap to be usable,
        // not recycled, after the second draw.
        LoadingView spinner = new LoadingView(activity, null);
        ViewGroup content = activity.findViewById(android.R.id.content);
        Canvas canvas = new Canvas(Bitmap.createBitmap(94, 94, Bitmap.Config.ARGB_8888));
        content.addView(spinner);
        spinner.draw(canvas);
        content.removeView(spinner);
        content.addView(spinner);
        spinner.draw(canvas);
        assertFalse(spinner.backgroundBitmap.isRecycled());
    }
}
