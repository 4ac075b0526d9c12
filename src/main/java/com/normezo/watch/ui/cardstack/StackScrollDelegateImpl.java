/*
 * Clamps requested scroll offsets to the content extent, stores them, then shifts each child with
 * translationY. Both single-axis setters go through scrollViewTo, so clamping and child updates
 * always happen together.
 */
package com.normezo.watch.ui.cardstack;

import android.view.View;

public class StackScrollDelegateImpl implements ScrollDelegate {
    public CardStackView cardStackView;
    public int viewScrollY;
    public int viewScrollX;

    public StackScrollDelegateImpl(CardStackView cardStackView) {
        this.cardStackView = cardStackView;
    }

    @Override
    public void setViewScrollX(int viewScrollX) {
        scrollViewTo(viewScrollX, this.viewScrollY);
    }

    @Override
    public void setViewScrollY(int viewScrollY) {
        scrollViewTo(this.viewScrollX, viewScrollY);
    }

    @Override
    public void scrollViewTo(int viewScrollX, int viewScrollY) {
        final int clampedX = clamp(
                viewScrollX,
                cardStackView.getWidth() - cardStackView.getPaddingRight() - cardStackView.getPaddingLeft(),
                cardStackView.getWidth()
        );
        final int clampedY = clamp(
                viewScrollY,
                cardStackView.getShowHeight(),
                cardStackView.getTotalLength()
        );

        this.viewScrollX = clampedX;
        this.viewScrollY = clampedY;

        updateChildTranslations();
    }

    @Override
    public int getViewScrollX() {
        return viewScrollX;
    }

    @Override
    public int getViewScrollY() {
        return viewScrollY;
    }

    /**
     * Returns 0 when the viewport is at least the content bound or the value is negative;
     * otherwise it caps at bound - max. With max 800 and bound 1000, 150 stays 150 and 300 becomes
     * 200.
     */
    public static int clamp(int value, int max, int bound) {
        if (max >= bound || value < 0) {
            return 0;
        } else if ((max + value) > bound) {
            return bound - max;
        } else {
            return value;
        }
    }

    public final void updateChildTranslations() {
        for (int i = 0; i < cardStackView.getChildCount(); i++) {
            View child = cardStackView.getChildAt(i);
            // A card that would scroll above the first child's current y is pinned there, so
            // scrolled cards pile up at the top.
            if (child.getTop() - viewScrollY < cardStackView.getChildAt(0).getY()) {
                child.setTranslationY(cardStackView.getChildAt(0).getY() - child.getTop());
            } else {
                // True only for a negative viewScrollY, which leaves the card at its layout
                // position.
                if (child.getTop() - viewScrollY > child.getTop()) {
                    child.setTranslationY(0);
                } else {
                    child.setTranslationY(-viewScrollY);
                }
            }
        }
    }
}
