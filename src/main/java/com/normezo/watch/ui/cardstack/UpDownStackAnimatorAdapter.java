/*
 * Builds collapse and expand animations for a card stack as Y animators added to the shared mSet,
 * using the first child's current Y as the top anchor. Collapse computes each header's position in
 * content coordinates, converts it to view coordinates with the scroll delegate's scroll, and
 * never lets a card go above the first child. Expand moves the selected card onto the first
 * child's Y, collapses earlier cards onto the same spot, stacks up to getNumBottomShow later cards
 * below, and parks the rest at the show height. Unlike the plain up-down adapter, expand targets
 * here do not add a scroll offset.
 */
package com.normezo.watch.ui.cardstack;

import android.animation.ObjectAnimator;
import android.view.View;

public class UpDownStackAnimatorAdapter extends AnimatorAdapter {
    public UpDownStackAnimatorAdapter(CardStackView cardStackView) {
        super(cardStackView);
    }

    @Override
    public void itemCollapseAnimatorSet(CardStackView.ViewHolder holder) {
        // Running header position in content coordinates. It starts at the top padding and grows
        // by each child's top margin and header height.
        int currentHeaderPosition = mCardStackView.getPaddingTop();
        for (int i = 0; i < mCardStackView.getChildCount(); i++) {
            View child = mCardStackView.getChildAt(i);
            child.clearAnimation();
            CardStackView.LayoutParams lp = (CardStackView.LayoutParams) child.getLayoutParams();
            currentHeaderPosition += lp.topMargin;
            if (i != 0) {
                // Each child after the first overlaps the previous header by twice the overlap
                // gap.
                currentHeaderPosition -= mCardStackView.getOverlapGaps() * 2;
            }
            ObjectAnimator animatorY;
            // Subtracting the delegate's scroll gives the on-screen position, which is then
            // clamped to the first child's Y. For example, a header at 30 with scroll 50 gives
            // -20, so with the first child at 0 the card goes to 0.
            if (currentHeaderPosition - mCardStackView.getScrollDelegate().getViewScrollY() < mCardStackView.getChildAt(0).getY()) {
                animatorY = ObjectAnimator.ofFloat(child, View.Y, child.getY(), mCardStackView.getChildAt(0).getY());
            } else {
                animatorY = ObjectAnimator.ofFloat(child, View.Y, child.getY(), currentHeaderPosition - mCardStackView.getScrollDelegate().getViewScrollY());
            }
            mSet.play(animatorY);
            // Advanced after the animator is built, so the next child starts below this header.
            currentHeaderPosition += lp.mHeaderHeight;
        }
    }

    @Override
    public void itemExpandAnimatorSet(CardStackView.ViewHolder holder, int expandPosition) {
        View expandedView = holder.itemView;
        expandedView.clearAnimation();
        // The selected card takes the first child's current place at the top of the stack.
        ObjectAnimator animator = ObjectAnimator.ofFloat(expandedView,View.Y,expandedView.getY(), mCardStackView.getChildAt(0).getY());
        mSet.play(animator);
        int bottomNum = 0;
        for (int i = 0; i < mCardStackView.getChildCount(); i++) {
            if (i != mCardStackView.getSelectPosition()) {
                View child = mCardStackView.getChildAt(i);
                child.clearAnimation();
                // bottomNum counts the cards already placed in the bottom stack, so at most
                // getNumBottomShow cards after the selection are stacked.
                if (i > mCardStackView.getSelectPosition() && bottomNum < mCardStackView.getNumBottomShow()) {
                    int endY = mCardStackView.getShowHeight();
                    // Each stacked card ends getCollapseStartTop(bottomNum) above the show height.
                    ObjectAnimator stack = ObjectAnimator.ofFloat(child, View.Y, child.getY(), endY - getCollapseStartTop(bottomNum));
                    mSet.play(stack);
                    bottomNum += 1;
                } else if (i < mCardStackView.getSelectPosition()) {
                    // Cards before the selection all slide onto the first child's Y, under the
                    // expanded card.
                    ObjectAnimator collapse = ObjectAnimator.ofFloat(child, View.Y, child.getY(), mCardStackView.getChildAt(0).getY());
                    mSet.play(collapse);
                } else {
                    // Later cards beyond the bottom-stack limit end at the show height.
                    ObjectAnimator park = ObjectAnimator.ofFloat(child, View.Y, child.getY(),mCardStackView.getShowHeight());
                    mSet.play(park);
                }
            }
        }
    }
}
