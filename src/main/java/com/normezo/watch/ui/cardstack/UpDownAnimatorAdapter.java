/*
 * Builds the collapse and expand animations for a card stack by adding one Y animator per child to
 * the shared mSet inherited from AnimatorAdapter. Collapse walks the children in order and lays
 * each header below the previous one, pulled up by twice the overlap gap. Expand sends the
 * selected card to the top of the visible area, moves cards before it above the top, stacks up to
 * getNumBottomShow cards after it near the show height, and parks the rest at the show height.
 * Expand targets add getScrollY, so they are in scrolled content coordinates.
 */
package com.normezo.watch.ui.cardstack;

import android.animation.ObjectAnimator;
import android.view.View;

public class UpDownAnimatorAdapter extends AnimatorAdapter {

    public UpDownAnimatorAdapter(CardStackView cardStackView) {
        super(cardStackView);
    }

    @Override
    public void itemCollapseAnimatorSet(CardStackView.ViewHolder holder) {
        // Running top of the next header. With padding 10, top margins 0, header height 40 and
        // overlap gap 5, child 0 goes to 10, child 1 to 40 and child 2 to 70.
        int top = this.mCardStackView.getPaddingTop();
        for (int i = 0; i < this.mCardStackView.getChildCount(); i++) {
            View child = this.mCardStackView.getChildAt(i);
            child.clearAnimation();
            CardStackView.LayoutParams lp = (CardStackView.LayoutParams) child.getLayoutParams();
            int childTop = top + lp.topMargin;
            // Only the first child keeps its full position; every later child overlaps the one
            // before it. Both branches build the same animator and differ only in this offset.
            if (i != 0) {
                childTop -= this.mCardStackView.getOverlapGaps() * 2;
                ObjectAnimator anim = ObjectAnimator.ofFloat(child, View.Y, child.getY(), childTop);
                mSet.play(anim);
            } else {
                ObjectAnimator anim = ObjectAnimator.ofFloat(child, View.Y, child.getY(), childTop);
                mSet.play(anim);
            }
            // The next child starts below this child's header height, not below its full height,
            // which is what stacks the cards.
            top = childTop + lp.mHeaderHeight;
        }
    }

    @Override
    public void itemExpandAnimatorSet(CardStackView.ViewHolder holder, int position) {
        View itemView = holder.itemView;
        itemView.clearAnimation();
        // The selected card ends at the top of the visible area: the current scroll plus the top
        // padding.
        ObjectAnimator anim = ObjectAnimator.ofFloat(itemView, View.Y, itemView.getY(), this.mCardStackView.getScrollY() + this.mCardStackView.getPaddingTop());
        mSet.play(anim);
        int showNumIndex = 0;
        for (int i = 0; i < this.mCardStackView.getChildCount(); i++) {
            if (i != this.mCardStackView.getSelectPosition()) {
                View child = this.mCardStackView.getChildAt(i);
                child.clearAnimation();
                // The selected index is skipped above, so this branch covers cards before the
                // selection and later cards once the bottom stack is full.
                if (i <= this.mCardStackView.getSelectPosition() || showNumIndex >= this.mCardStackView.getNumBottomShow()) {
                    if (i < this.mCardStackView.getSelectPosition()) {
                        // Ends exactly one card height above the scrolled top, so the card sits
                        // just outside the visible area.
                        ObjectAnimator hide = ObjectAnimator.ofFloat(child, View.Y, child.getY(), this.mCardStackView.getScrollY() - child.getHeight());
                        mSet.play(hide);
                    } else {
                        ObjectAnimator park = ObjectAnimator.ofFloat(child, View.Y, child.getY(), this.mCardStackView.getShowHeight() + this.mCardStackView.getScrollY());
                        mSet.play(park);
                    }
                } else {
                    int endY = this.mCardStackView.getShowHeight();
                    // Each stacked card ends above the show height by getCollapseStartTop of its
                    // index in the bottom group, counted from 0.
                    ObjectAnimator stack = ObjectAnimator.ofFloat(child, View.Y, child.getY(), (endY - getCollapseStartTop(showNumIndex)) + this.mCardStackView.getScrollY());
                    mSet.play(stack);
                    showNumIndex++;
                }
            }
        }
    }
}
