/*
 * Reads and sets a view's horizontal and vertical scroll offsets.
 */
package com.normezo.watch.ui.cardstack;

public interface ScrollDelegate {

    void setViewScrollX(int viewScrollX);

    void setViewScrollY(int viewScrollY);

    void scrollViewTo(int viewScrollX, int viewScrollY);

    int getViewScrollX();

    int getViewScrollY();

}
