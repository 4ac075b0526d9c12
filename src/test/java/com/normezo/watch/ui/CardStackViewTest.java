/*
 * Exercises CardStackView layout, tap-to-expand, drag scrolling and data refresh inside a 480 by
 * 800 frame. setUp wires a five-item Cards adapter whose cards are all CARD (200) px tall. The
 * tests expect card i at rest at i * (CARD - 20) and derive every expected position from those
 * numbers. The looper is idled after each change, and taps idle for a simulated second so expand
 * and collapse animations finish before positions are read.
 */
package com.normezo.watch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.normezo.watch.ui.cardstack.CardStackView;
import com.normezo.watch.ui.cardstack.StackAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CardStackViewTest {
    private static final int CARD = 200;
    private CardStackView stack;
    private Cards adapter;

    /**
     * Adapter that makes one fixed-height TextView per position and binds the item string into it.
     * Fixing the height through CardStackView.LayoutParams is what lets the tests compute offsets
     * from CARD.
     */
    static class Cards extends StackAdapter<String> {
        Cards(Context context) {
            super(context);
        }

        @Override
        public CardStackView.ViewHolder onCreateView(ViewGroup parent, int position) {
            TextView card = new TextView(getContext());
            card.setLayoutParams(new CardStackView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CARD));
            return new CardStackView.ViewHolder(card) {
            };
        }

        @Override
        public void bindView(String data, int position, CardStackView.ViewHolder holder) {
            ((TextView) holder.itemView).setText(data);
        }
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        stack = new CardStackView(activity);
        // These gaps feed the expected offsets: after an expand, the collapsed cards at the bottom
        // sit 30 px apart.
        stack.setOverlapGaps(10);
        stack.setOverlapGapsCollapse(30);
        // The fixed 800 px height is the show height that the bottom positions 710, 740 and 770
        // are measured from.
        frame.addView(stack, new FrameLayout.LayoutParams(480, 800));
        activity.setContentView(frame);
        adapter = new Cards(activity);
        stack.setAdapter(adapter);
        adapter.updateData(Arrays.asList("Visa", "Bus", "Metro", "Gym", "Library"));
        layout();
    }

    private void layout() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int position) {
        assertTrue(stack.getChildAt(position).performClick());
        // One simulated second lets the expand or collapse animator run to its end before
        // positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private float y(int position) {
        return stack.getChildAt(position).getY();
    }

    /**
     * Shared by all three animation types. Expanding card 1 moves it to y 0 and packs cards 2 to 4
     * at 710, 740 and 770. A second tap collapses back to DEFAULT_SELECT_POSITION with card i at i
     * * 180.
     */
    private void expandsAndCollapses() {
        tap(1);
        assertEquals(1, stack.getSelectPosition());
        assertEquals(0f, y(1), 0.5f);
        // the three cards after it stack at the bottom, 30 px apart
        assertEquals(800 - 90, y(2), 0.5f);
        assertEquals(800 - 60, y(3), 0.5f);
        assertEquals(800 - 30, y(4), 0.5f);

        tap(1);
        assertEquals(CardStackView.DEFAULT_SELECT_POSITION, stack.getSelectPosition());
        for (int i = 0; i < 5; i++) {
            assertEquals("card " + i, i * (CARD - 20), y(i), 0.5f);
        }
    }

    @Test
    public void showsCardsStacked() {
        assertEquals(5, stack.getChildCount());
        assertEquals("Metro", ((TextView) stack.getChildAt(2)).getText().toString());
        assertEquals(2 * (CARD - 20), stack.getChildAt(2).getTop());
        assertEquals(800, stack.getShowHeight());
    }

    @Test
    public void tapExpandsAndCollapsesWithEachAnimator() {
        expandsAndCollapses();
        // Idling after each animation-type change lets any relayout it requests finish before the
        // next taps.
        stack.setAnimationType(CardStackView.UP_DOWN);
        layout();
        expandsAndCollapses();
        stack.setAnimationType(CardStackView.ALL_DOWN);
        layout();
        expandsAndCollapses();
    }

    /**
     * All four events share down time t and are spaced 10 ms apart, with a first move 50 px from
     * the start before the jump to toY; the looper is idled after the up event.
     */
    private void drag(int fromY, int toY) {
        long t = android.os.SystemClock.uptimeMillis();
        stack.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        stack.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, fromY - 50, 0));
        stack.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, toY, 0));
        stack.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, toY, 0));
        layout();
    }

    @Test
    public void dragScrollsThroughTheDelegateWithinTheStackUnlessExpanded() {
        // 5 cards of 200 overlapping by 20: 920 px of stack in 800 px, so 120 px to scroll
        drag(700, 350);
        // The 350 px upward drag exceeds the scroll range, so the scroll stops at 120. Card 0
        // stays at 0 while card 4 moves from 720 to 600.
        assertEquals(120, stack.getScrollDelegate().getViewScrollY());
        assertEquals(0f, y(0), 0.5f);
        assertEquals(4 * (CARD - 20) - 120, y(4), 0.5f);
        // Dragging back down past the start is expected to stop the scroll at 0.
        drag(300, 700);
        assertEquals(0, stack.getScrollDelegate().getViewScrollY());

        // Once a card is expanded, the same upward drag is expected to leave the scroll at 0.
        tap(0);
        drag(700, 350);
        assertEquals(0, stack.getScrollDelegate().getViewScrollY());
    }

    @Test
    public void dataUpdatesRedraw() {
        // Updating data while card 0 is expanded should rebuild to two children and reset the
        // selection to DEFAULT_SELECT_POSITION. Card 1 should then lie at the resting offset of
        // 180.
        tap(0);
        adapter.updateData(Arrays.asList("Train", "Ferry"));
        layout();
        assertEquals(2, stack.getChildCount());
        assertEquals("Ferry", ((TextView) stack.getChildAt(1)).getText().toString());
        assertEquals(CardStackView.DEFAULT_SELECT_POSITION, stack.getSelectPosition());
        assertEquals(CARD - 20, y(1), 0.5f);
    }
}
