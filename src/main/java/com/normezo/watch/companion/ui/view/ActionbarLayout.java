/*
 * Horizontal bar whose children are built in code. The constructor adds a back-arrow image
 * followed by a title text, centred vertically, and the two setters let a screen set the title and
 * react to taps on the arrow.
 */
package com.normezo.watch.companion.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A screen's top bar: a back arrow and the title.
 */
public class ActionbarLayout extends LinearLayout {
    private final ImageView backArrow;
    private final TextView title;

    /**
     * This is the constructor used when the view is inflated from a layout file. Any children
     * declared in that XML are added after these two views.
     */
    public ActionbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        backArrow = new ImageView(context);
        // Uses a stock platform drawable, so no app resource is needed.
        backArrow.setImageResource(android.R.drawable.ic_media_previous);
        addView(backArrow);
        title = new TextView(context);
        addView(title);
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setBackArrowClickListener(View.OnClickListener listener) {
        backArrow.setOnClickListener(listener);
    }
}
