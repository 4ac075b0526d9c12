/*
 * Exercises AlertDialogFragment and its nested LoadingView under Robolectric, against a bare
 * Activity that is built again before each test. Each dialog test configures the fragment through
 * setters or newInstance arguments and shows it through the show helper. It then clicks views
 * found in the returned content view and checks which listeners fired, using the strings recorded
 * in the shared clicks list. The main looper is idled after clicks so that queued dismiss and
 * listener work has run before the list is compared. The last test mounts a DialogMultiBtnFragment
 * as the dialog's content and drives its ListView by hand.
 */
package com.normezo.watch.hmwatchmanager.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.normezo.watch.hmwatchmanager.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogFragmentTest {
    private Activity activity;
    /**
     * Filled only by listeners made with record; JUnit creates a new test instance per test
     * method, so the list starts empty in each test.
     */
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private View.OnClickListener record(String name) {
        // Appends the name, plus ":null" when the listener is called with a null view, so the
        // expected lists tell a real button click from a dispatch that passes no view; the cancel
        // paths below expect "cancel:null".
        return v -> clicks.add(name + (v == null ? ":null" : ""));
    }

    private View show(AlertDialogFragment dialog) {
        dialog.show(activity.getFragmentManager(), "tip");
        // DialogFragment.show only commits a fragment transaction; executing it now creates the
        // dialog, and idling the main looper runs posted work so isShowing can be asserted.
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.getDialog().isShowing());
        // Reads the contentView field directly, so every test relies on it being set once the
        // dialog has been created.
        return dialog.contentView;
    }

    @Test
    public void loadingViewDrawsAgainAfterItIsReattached() {
        // Draws, detaches, reattaches and draws the same LoadingView again; the assertion expects
        // backgroundBitmap to still be usable after the detach and reattach rather than recycled.
        AlertDialogFragment.LoadingView view = new AlertDialogFragment.LoadingView(activity, null);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // A 94 by 94 ARGB_8888 bitmap gives the canvas a real backing buffer to draw into.
        Canvas canvas = new Canvas(Bitmap.createBitmap(94, 94, Bitmap.Config.ARGB_8888));
        content.addView(view);
        view.draw(canvas);
        content.removeView(view);
        content.addView(view);
        view.draw(canvas);
        assertFalse(view.backgroundBitmap.isRecycled());
    }

    @Test
    public void titledTwoButtonDialogDispatchesConfirmAndCancel() {
        AlertDialogFragment dialog = AlertDialogFragment.newInstance();
        // With the titled normal style, the title header must be visible and the single-button row
        // hidden.
        dialog.setStyle(AlertDialogFragment.STYLE_NORMAL_WITH_TITLE);
        dialog.setTitle("Title");
        dialog.setMessage("Message");
        dialog.setCancel("No", record("cancel"));
        dialog.setConfirm("Yes", record("confirm"));
        View root = show(dialog);

        assertEquals(View.VISIBLE, root.findViewById(R.id.dialog_title).getVisibility());
        assertEquals("Title", ((TextView) root.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.dialog_single_button).getVisibility());
        // Confirm is clicked through getConfirmBtn and cancel through its view id; the expected
        // list shows confirm receiving a view while cancel is reported with a null view.
        dialog.getConfirmBtn().performClick();
        root.findViewById(R.id.dialog_btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("confirm", "cancel:null"), clicks);
    }

    @Test
    public void singleButtonAndDimAreaCancel() {
        // newInstance gets the single-button style and setStyle then sets STYLE_NORMAL; the
        // assertions expect the normal button row and the title to be hidden and the neutral
        // button to be clickable.
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(AlertDialogFragment.STYLE_SINGLE_BUTTON);
        dialog.setStyle(AlertDialogFragment.STYLE_NORMAL);
        dialog.setNeutral("OK", record("neutral"));
        // A null label with a listener: cancel has no button to tap here, but its listener still
        // fires when a tap on the dim area dismisses the dialog.
        dialog.setCancel(null, record("cancel"));
        View root = show(dialog);

        assertEquals(View.GONE, root.findViewById(R.id.dialog_normal_button).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.dialog_title).getVisibility());
        root.findViewById(R.id.dialog_btn_neutral).performClick();
        // While the dialog is not cancelable, a tap on the dim area must not reach the cancel
        // listener, so the list still holds only "neutral".
        dialog.setCancelable(false);
        root.findViewById(R.id.dim_part).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("neutral"), clicks);

        // Once the dialog is cancelable again, the same tap dispatches cancel with a null view.
        dialog.setCancelable(true);
        root.findViewById(R.id.dim_part).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("neutral", "cancel:null"), clicks);
    }

    @Test
    public void loadingStyleShowsItsMessage() {
        // The loading style reads its text from the ARG_MSG argument when shown; updateLoadingMsg
        // then replaces that text in place, and messageView is expected to stay null for this
        // style.
        Bundle args = new Bundle();
        args.putString(AlertDialogFragment.ARG_MSG, "Loading");
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(AlertDialogFragment.STYLE_LOADING, args);
        show(dialog);
        assertEquals("Loading", dialog.loadingMsgView.getText().toString());
        dialog.updateLoadingMsg("Almost");
        assertEquals("Almost", dialog.loadingMsgView.getText().toString());
        assertNull(dialog.messageView);
    }

    @Test
    public void multiButtonContentReportsTheTappedIndex() {
        List<Integer> taps = new ArrayList<>();
        DialogMultiBtnFragment buttons = new DialogMultiBtnFragment();
        buttons.addButton(Arrays.asList("A", "B", "C"), taps::add);
        buttons.setMessage("Pick");
        AlertDialogFragment dialog = AlertDialogFragment.newInstance();
        dialog.setStyle(AlertDialogFragment.STYLE_CONTENT_WITHOUT_BUTTON);
        dialog.setContent(buttons);
        show(dialog);

        assertEquals("Pick", buttons.messageView.getText().toString());
        ListView list = buttons.listView;
        // The list is measured and laid out by hand so that getChildAt(1) returns a real child
        // view for performItemClick.
        list.measure(0, 0);
        list.layout(0, 0, 500, 500);
        assertEquals(3, list.getAdapter().getCount());
        // getView builds the third row on its own, which checks that the labels map to positions
        // in the order they were given.
        assertEquals("C", ((TextView) list.getAdapter().getView(2, null, list)
                .findViewById(R.id.dialog_multi_button_text)).getText().toString());
        // Clicking position 1 must hand index 1 to the listener passed to addButton, which
        // receives the tapped index as an Integer.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(Arrays.asList(1), taps);
    }
}
