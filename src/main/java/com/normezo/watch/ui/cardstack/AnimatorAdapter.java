/*
 * Turns a card tap into one animation on the stack. A tap on the selected card collapses the
 * stack; a tap on any other card selects it, locks scrolling and expands it. itemClick creates
 * mSet before it calls the abstract builders, then starts it. Selection and scroll changes go
 * through CardStackView, so the view and its subclasses read one shared state.
 */
package com.normezo.watch.ui.cardstack;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Builds and runs the card animations of a CardStackView: a tap on the selected card collapses the
 * stack, a tap on another card expands that one.
 */
public abstract class AnimatorAdapter {
    public static final int ANIMATION_DURATION = 400;

    public CardStackView mCardStackView;
    public AnimatorSet mSet;

    public AnimatorAdapter(CardStackView cardStackView) {
        mCardStackView = cardStackView;
    }

    public abstract void itemCollapseAnimatorSet(CardStackView.ViewHolder viewHolder);

    public abstract void itemExpandAnimatorSet(CardStackView.ViewHolder viewHolder, int position);

    public void itemClick(CardStackView.ViewHolder viewHolder, int position) {
        // A click that arrives while a set is still running is dropped, so selectPosition cannot
        // change in the middle of an animation.
        if (mSet != null && mSet.isRunning()) {
            return;
        }
        mSet = new AnimatorSet();
        mSet.setInterpolator(new AccelerateDecelerateInterpolator());
        mSet.setDuration(mCardStackView.getDuration());
        // The same position a second time means collapse; any other position, including one tapped
        // while nothing is selected (-1), means expand.
        if (mCardStackView.getSelectPosition() == position) {
            itemCollapseAnimatorSet(viewHolder);
            mSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The selection is cleared only when the collapse ends, so getSelectPosition
                    // still returns the card while the collapse is built and run.
                    mCardStackView.setSelectPosition(CardStackView.DEFAULT_SELECT_POSITION);
                    mCardStackView.setScrollEnable(true);
                }
            });
        } else {
            // The selection is set before the expand is built, so the builder and
            // getCollapseStartTop already count cards from the new position.
            mCardStackView.setSelectPosition(position);
            mCardStackView.setScrollEnable(false);
            itemExpandAnimatorSet(viewHolder, position);
        }
        mSet.start();
    }

    /**
     * Distance from the bottom of the shown area to the top of the n-th card of the bottom stack
     * (the cards after the selected one, at most getNumBottomShow).
     */
    public int getCollapseStartTop(int collapseShowItemCount) {
        // Example: 10 children, selection 2, numBottomShow 3 gives min(3, 7) = 3; with a 20 px
        // gap, n = 1 returns 20 * (3 - 1) = 40.
        int shown = Math.min(mCardStackView.getNumBottomShow(),
                mCardStackView.getChildCount() - mCardStackView.getSelectPosition() - 1);
        return mCardStackView.getOverlapGapsCollapse() * (shown - collapseShowItemCount);
    }
}
