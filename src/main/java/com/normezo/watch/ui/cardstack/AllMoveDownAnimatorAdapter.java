/*
 * Adds card-stack animations to the inherited mSet. Collapsing moves every child back to a stacked
 * position built from padding, margins and header heights. Expanding lifts the selected card to
 * the visible top and pushes the others down, with up to getNumBottomShow cards kept visible at
 * the bottom.
 */
package com.normezo.watch.ui.cardstack;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * open:所有项目叠在一起,最后整体在叠在最下面
 */
public class AllMoveDownAnimatorAdapter extends AnimatorAdapter {

    public AllMoveDownAnimatorAdapter(CardStackView cardStackView) {
        super(cardStackView);
    }

    @Override
    public void itemCollapseAnimatorSet(CardStackView.ViewHolder viewHolder) {

        // Running y position: each child adds its top margin, and afterwards its header height, so
        // the next card starts below the previous header.
        int top = mCardStackView.getPaddingTop();

        for (int i = 0; i < mCardStackView.getChildCount(); i++) {
            View child = mCardStackView.getChildAt(i);
            child.clearAnimation();
            CardStackView.LayoutParams lp = (CardStackView.LayoutParams) child.getLayoutParams();

            //最上面
            top = top + lp.topMargin;

            if (i == 0) {
                ObjectAnimator translationYTop = ObjectAnimator.ofFloat(child, View.Y, child.getY(), top);
                mSet.play(translationYTop);
            } else {
                // Cards after the first are pulled up by twice the overlap gap; with padding and
                // margins 0, header 100 and gap 10, cards land at 0, 80, 160.
                top -= mCardStackView.getOverlapGaps() * 2;
                ObjectAnimator translationYOthers = ObjectAnimator.ofFloat(child, View.Y, child.getY(), top);
                mSet.play(translationYOthers);
            }

            top += lp.mHeaderHeight;
        }
    }

    @Override
    public void itemExpandAnimatorSet(CardStackView.ViewHolder viewHolder, int position) {

        View child = viewHolder.itemView;
        child.clearAnimation();

        //top
        int top = mCardStackView.getScrollY() + mCardStackView.getPaddingTop();
        ObjectAnimator translationYTop = ObjectAnimator.ofFloat(child, View.Y, child.getY(), top);
        mSet.play(translationYTop);

        int numBottom = 0;
        for (int i = 0; i < mCardStackView.getChildCount(); i++) {
            if (i != mCardStackView.getSelectPosition()) {
                View others = mCardStackView.getChildAt(i);
                others.clearAnimation();

                // Only cards after the selection, up to getNumBottomShow of them, stay visible at
                // the bottom; every other card moves just past the shown height.
                if (i > mCardStackView.getSelectPosition() && numBottom < mCardStackView.getNumBottomShow()) {

                    int toPosition = mCardStackView.getShowHeight() - getCollapseStartTop(numBottom) + mCardStackView.getScrollY();
                    ObjectAnimator translationYOthers = ObjectAnimator.ofFloat(others, View.Y, others.getY(), toPosition);
                    mSet.play(translationYOthers);

                    numBottom++;
                } else {
                    ObjectAnimator translationYBottom = ObjectAnimator.ofFloat(others, View.Y, others.getY(), mCardStackView.getShowHeight() + mCardStackView.getScrollY());
                    mSet.play(translationYBottom);
                }
            }
        }
    }

}
