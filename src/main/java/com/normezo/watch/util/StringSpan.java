/*
 * Builds a SpannableString by appending text pieces and recording, for each styled piece, its
 * start and end offsets in the accumulated text. build then attaches every recorded span to a new
 * SpannableString of the whole text. ClickSpan supplies clickable, colored, non-underlined spans
 * to pass to the builder.
 */
package com.normezo.watch.util;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class StringSpan {

    public static Builder newBuilder() {
        return new Builder();
    }

    private static abstract class ColorSpan extends ClickableSpan {

        public int color;

        public ColorSpan(int color) {
            this.color = color;
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // Replaces the default link look: the stored color is used and the underline removed.
            ds.setColor(color);
            ds.setUnderlineText(false);
        }
    }

    public static class ClickSpan {

        public static ClickableSpan newInstance(int color, final OnClickListener listener) {
            return new ColorSpan(color) {
                @Override
                public void onClick(@NonNull View widget) {
                    // A null listener is allowed; the click is then ignored.
                    if (listener != null) {
                        listener.onClick(widget);
                    }
                }
            };
        }

        public static ClickableSpan red(OnClickListener listener) {
            return newInstance(Color.parseColor("#DC2B0B"), listener);
        }
    }

    public static class Builder {

        public StringBuilder text = new StringBuilder("");

        public List<SpanEntry> spans = new ArrayList<>();

        public Builder add(String text) {
            this.text.append(text);
            return this;
        }

        public Builder add(String text, Object span) {
            // Offsets are taken before and after the append, e.g. add("Hi ") then add("link", s)
            // records s from 3 to 7.
            int start = this.text.length();
            this.text.append(text);
            int end = this.text.length();
            spans.add(new SpanEntry(start, end, span));
            return this;
        }

        public SpannableString build() {
            SpannableString span = new SpannableString(text);
            for (SpanEntry entry : spans) {
                // INCLUSIVE_EXCLUSIVE lets text later inserted at a span's start join it, while
                // text at its end does not. Adding one span object twice keeps only its last
                // range, since setSpan moves an already attached span.
                span.setSpan(entry.span, entry.start, entry.end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            return span;
        }

        private class SpanEntry {
            public int start;
            public int end;
            public Object span;

            public SpanEntry(int start, int end, Object span) {
                this.start = start;
                this.end = end;
                this.span = span;
            }
        }
    }
}
