/*
 * Lays out its adapter's cards top to bottom, each moved up by twice overlapGaps so that it covers
 * the card before it, and scrolls them on vertical drags. refreshView rebuilds every card from the
 * adapter; it runs when the adapter is set, when the animation type changes and when the adapter
 * notifies its observer. Taps go through performItemClick to the current AnimatorAdapter, which
 * changes selectPosition and scrollEnable through the package-private setters. Scrolling always
 * passes through scrollDelegate: the view itself, or a StackScrollDelegateImpl for the stacked
 * animation type.
 */
package com.normezo.watch.ui.cardstack;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stacks its adapter's cards so that each one shows its header over the one before. A tap expands
 * a card (the AnimatorAdapter moves the others away) and a second tap collapses the stack again.
 */
public class CardStackView extends ViewGroup implements ScrollDelegate {
    /**
     * -1 means that no card is expanded; refreshView and the end of a collapse return to it.
     */
    public static final int DEFAULT_SELECT_POSITION = -1;
    public static final int ALL_DOWN = 0;
    public static final int UP_DOWN = 1;
    /**
     * setAnimationType treats any value other than ALL_DOWN and UP_DOWN as this one.
     */
    public static final int UP_DOWN_STACK = 2;

    /**
     * Sum of padding, header heights and margins minus the overlaps, set by onMeasure and used as
     * the upper bound for scrolling.
     */
    private int totalLength;
    /**
     * Height inside the vertical padding, taken from the last height spec in onMeasure.
     */
    private int showHeight;
    /**
     * Each card after the first is moved up by twice this value in both measure and layout.
     */
    private int overlapGaps;
    /**
     * Step between bottom-stack cards in AnimatorAdapter.getCollapseStartTop.
     */
    private int overlapGapsCollapse;
    private int numBottomShow = 3;
    private int duration = AnimatorAdapter.ANIMATION_DURATION;
    private int selectPosition = DEFAULT_SELECT_POSITION;
    private Adapter<ViewHolder> adapter;
    /**
     * Holders are kept across refreshes and indexed by position; refreshView only creates holders
     * for positions it does not have yet.
     */
    private final List<ViewHolder> viewHolders = new ArrayList<>();
    private AnimatorAdapter animatorAdapter;
    private ScrollDelegate scrollDelegate;
    /**
     * Cleared while a card is expanded, so drags do not start a scroll then.
     */
    private boolean scrollEnable = true;
    private boolean dragging;
    /**
     * Shared by onInterceptTouchEvent and onTouchEvent, so a drag that starts over a card goes on
     * in this view.
     */
    private int lastMotionY;
    private final int touchSlop;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshView();
        }
    };

    public CardStackView(Context context) {
        this(context, null);
    }

    public CardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        overlapGaps = dp2px(20);
        overlapGapsCollapse = dp2px(20);
        // Runs refreshView, which returns at once because no adapter is set yet, but it also
        // creates the first scrollDelegate.
        setAnimationType(UP_DOWN_STACK);
    }

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(Adapter<? extends ViewHolder> stackAdapter) {
        // The old adapter is unregistered so that its notifications no longer rebuild this view.
        if (adapter != null) {
            adapter.unregisterObserver(observer);
        }
        adapter = (Adapter<ViewHolder>) stackAdapter;
        adapter.registerObserver(observer);
        refreshView();
    }

    public void setAnimationType(int type) {
        if (type == ALL_DOWN) {
            setAnimatorAdapter(new AllMoveDownAnimatorAdapter(this));
        } else if (type == UP_DOWN) {
            setAnimatorAdapter(new UpDownAnimatorAdapter(this));
        } else {
            setAnimatorAdapter(new UpDownStackAnimatorAdapter(this));
        }
    }

    public void setAnimatorAdapter(AnimatorAdapter animatorAdapter) {
        // The old delegate is scrolled back to 0 before it is replaced, so no offset is left over
        // from the previous scrolling scheme.
        if (scrollDelegate != null) {
            scrollDelegate.scrollViewTo(0, 0);
        }
        this.animatorAdapter = animatorAdapter;
        // Only the stacked type gets its own delegate; the other types scroll this view directly
        // through its ScrollDelegate methods.
        scrollDelegate = animatorAdapter instanceof UpDownStackAnimatorAdapter ? new StackScrollDelegateImpl(this) : this;
        refreshView();
    }

    /** Rebuilds the cards from the adapter, collapsed. */
    private void refreshView() {
        if (adapter == null) {
            return;
        }
        // All children are removed before they are added again in order, so child index always
        // equals position.
        removeAllViews();
        selectPosition = DEFAULT_SELECT_POSITION;
        scrollEnable = true;
        int count = adapter.getItemCount();
        // Holders past the new count are dropped from the end, so a shrinking adapter leaves no
        // stale cards.
        while (viewHolders.size() > count) {
            viewHolders.remove(viewHolders.size() - 1);
        }
        for (int i = 0; i < count; i++) {
            if (viewHolders.size() <= i) {
                viewHolders.add(adapter.onCreateView(this, i));
            }
            final ViewHolder holder = viewHolders.get(i);
            // The stored position is what performItemClick passes to the AnimatorAdapter.
            holder.position = i;
            // Clears the offset left by a previous expand or collapse animation.
            holder.itemView.setTranslationY(0);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performItemClick(holder);
                }
            });
            addView(holder.itemView);
            // Binding happens after addView, so the holder's view is already a child when the
            // adapter fills it.
            adapter.onBindViewHolder(holder, i);
        }
        // Scrolling is reset because the stack always comes back collapsed at the top.
        scrollDelegate.scrollViewTo(0, 0);
        requestLayout();
        invalidate();
    }

    public void performItemClick(ViewHolder holder) {
        animatorAdapter.itemClick(holder, holder.position);
    }

    public ViewHolder getViewHolder(int position) {
        // Returns null for any position outside the current holders, including -1.
        return position >= 0 && position < viewHolders.size() ? viewHolders.get(position) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        showHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int maxWidth = 0;
        totalLength = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // The header height is fixed to the full measured height at the first measure and is
            // not updated when the child's height changes later.
            if (lp.mHeaderHeight == -1) {
                lp.mHeaderHeight = child.getMeasuredHeight();
            }
            // Example: three cards with 100 px headers, no margins or padding and overlapGaps 20
            // give 100 + 60 + 60 = 220.
            totalLength += lp.mHeaderHeight + lp.topMargin + lp.bottomMargin - (i != 0 ? overlapGaps * 2 : 0);
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
        }
        // The height is at least showHeight, so a short stack still fills the visible area.
        setMeasuredDimension(resolveSize(maxWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(Math.max(totalLength, showHeight), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Same numbers as in onMeasure: the tops are 0, 100 - 40 = 60 and 160 - 40 = 120.
            top += lp.topMargin - (i != 0 ? overlapGaps * 2 : 0);
            int left = getPaddingLeft() + lp.leftMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            top += lp.mHeaderHeight;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastMotionY = (int) ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && scrollEnable
                && Math.abs((int) ev.getY() - lastMotionY) > touchSlop) {
            dragging = true;
            lastMotionY = (int) ev.getY();
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionY = y;
                // The down event is claimed so that the later moves reach this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && scrollEnable && Math.abs(y - lastMotionY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Moving the finger up (y falls) adds to the scroll; the delta is measured
                    // from the last handled position.
                    scrollDelegate.scrollViewTo(scrollDelegate.getViewScrollX(), scrollDelegate.getViewScrollY() + lastMotionY - y);
                    lastMotionY = y;
                }
                return true;
            default:
                // Up, cancel and other actions end the drag.
                dragging = false;
                return super.onTouchEvent(ev);
        }
    }

    @Override
    public void setViewScrollX(int viewScrollX) {
        scrollViewTo(viewScrollX, getViewScrollY());
    }

    @Override
    public void setViewScrollY(int viewScrollY) {
        scrollViewTo(getViewScrollX(), viewScrollY);
    }

    @Override
    public void scrollViewTo(int viewScrollX, int viewScrollY) {
        // The vertical scroll is bounded by StackScrollDelegateImpl.clamp using showHeight and
        // totalLength; the horizontal value passes through unchanged.
        scrollTo(viewScrollX, StackScrollDelegateImpl.clamp(viewScrollY, showHeight, totalLength));
    }

    @Override
    public int getViewScrollX() {
        return getScrollX();
    }

    @Override
    public int getViewScrollY() {
        return getScrollY();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Forces this view's LayoutParams, so the casts in onMeasure and onLayout hold.
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Margins are kept when the params being converted already carry them.
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    public ScrollDelegate getScrollDelegate() {
        return scrollDelegate;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    /**
     * Package-private, so only code in this package, such as AnimatorAdapter, changes the
     * selection.
     */
    void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    void setScrollEnable(boolean scrollEnable) {
        this.scrollEnable = scrollEnable;
    }

    public int getShowHeight() {
        return showHeight;
    }

    public int getTotalLength() {
        return totalLength;
    }

    public int getOverlapGaps() {
        return overlapGaps;
    }

    /**
     * Only the field is set; the new gap applies at the next measure and layout.
     */
    public void setOverlapGaps(int overlapGaps) {
        this.overlapGaps = overlapGaps;
    }

    public int getOverlapGapsCollapse() {
        return overlapGapsCollapse;
    }

    public void setOverlapGapsCollapse(int overlapGapsCollapse) {
        this.overlapGapsCollapse = overlapGapsCollapse;
    }

    public int getNumBottomShow() {
        return numBottomShow;
    }

    public void setNumBottomShow(int numBottomShow) {
        this.numBottomShow = numBottomShow;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Read when the next click builds its AnimatorSet, so a running animation keeps its old
     * duration.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public static class LayoutParams extends MarginLayoutParams {
        /** Height of the part left visible when the next card lies over it; -1: the whole card. */
        public int mHeaderHeight = -1;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public static abstract class ViewHolder {
        public final View itemView;
        /**
         * Set by refreshView on every rebuild.
         */
        int position;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public static abstract class Adapter<VH extends ViewHolder> {
        private final DataSetObservable observable = new DataSetObservable();

        public abstract VH onCreateView(ViewGroup parent, int position);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public void registerObserver(DataSetObserver observer) {
            observable.registerObserver(observer);
        }

        public void unregisterObserver(DataSetObserver observer) {
            observable.unregisterObserver(observer);
        }

        public void notifyDataSetChanged() {
            // Each registered CardStackView rebuilds all of its cards.
            observable.notifyChanged();
        }
    }
}
