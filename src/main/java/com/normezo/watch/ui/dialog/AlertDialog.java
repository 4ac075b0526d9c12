/*
 * Static entry points for a bottom alert dialog. Each one creates a Builder, sets one value and
 * returns the Builder for chaining. Builder extends the loading Builder: its build reuses the
 * superclass build for the message, cancel settings and cancel listener, then switches the
 * fragment to the alert style and applies the title, content fragment and buttons. The inherited
 * show methods call build, so they reach this override and show the alert. Setters that the
 * superclass also declares are overridden only to return the alert Builder type, so chains can
 * keep using the alert-only setters.
 */
package com.normezo.watch.ui.dialog;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

/**
 * The static setMessage here hides LoadingDialog.setMessage, so AlertDialog.setMessage starts an
 * alert Builder rather than a loading one. The static dismiss helper is still reachable through
 * this class.
 */
public class AlertDialog extends LoadingDialog {

    public AlertDialog() {
    }

    @MainThread
    @NonNull
    public static AlertDialog.Builder setContent(Fragment content) {
        AlertDialog.Builder builder = new AlertDialog.Builder();
        builder.setContent(content);
        return builder;
    }

    @MainThread
    @NonNull
    public static AlertDialog.Builder setMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder();
        builder.setMessage(message);
        return builder;
    }

    @MainThread
    @NonNull
    public static AlertDialog.Builder setTitle(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder();
        builder.setTitle(title);
        return builder;
    }

    /**
     * All values stay in public fields until build copies them into a new fragment, so one Builder
     * can build several dialogs.
     */
    public static class Builder extends LoadingDialog.Builder {
        public String title;
        public String neutralText;
        public String positiveText;
        public String negativeText;
        public DialogInterface.OnClickListener neutralListener;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public Fragment content;

        public Builder() {
        }

        @Override
        public DialogFragment build() {
            // The cast holds because LoadingDialog.Builder.build always creates an
            // AlertDialogFragment.
            AlertDialogFragment fragment = (AlertDialogFragment) super.build();
            // Style 0 replaces the loading style set by the superclass, which selects the alert
            // layout, the DimPanel theme and the bottom window gravity in the fragment.
            fragment.setStyle(0);
            fragment.setTitle(this.title);
            // Without a content fragment the fragment shows the message text instead.
            if (this.content != null) {
                fragment.setContent(this.content);
            }

            // A neutral button replaces the positive/negative pair and is shown in the cancel slot
            if (!TextUtils.isEmpty(this.neutralText)) {
                fragment.setNegativeButton(this.neutralText, this.neutralListener);
            } else {
                // An empty or null text hides that button when the views are set up, so a dialog
                // with only a positive text shows a single confirm button.
                fragment.setPositiveButton(this.positiveText, this.positiveListener);
                fragment.setNegativeButton(this.negativeText, this.negativeListener);
            }

            return fragment;
        }

        @Override
        public AlertDialog.Builder setCancelable(boolean cancelable) {
            // Overridden only for the return type; the value is still stored by the superclass.
            super.setCancelable(cancelable);
            return this;
        }

        public AlertDialog.Builder setContent(Fragment content) {
            this.content = content;
            return this;
        }

        @Override
        public AlertDialog.Builder setMessage(String message) {
            super.setMessage(message);
            return this;
        }

        public AlertDialog.Builder setNegativeBtn(String negativeText) {
            // With no listener the button still dismisses the dialog, because the fragment
            // dismisses after any button click.
            return this.setNegativeBtn(negativeText, null);
        }

        public AlertDialog.Builder setNegativeBtn(String negativeText, DialogInterface.OnClickListener negativeListener) {
            this.negativeText = negativeText;
            this.negativeListener = negativeListener;
            return this;
        }

        public AlertDialog.Builder setNeutralBtn(String neutralText) {
            return this.setNeutralBtn(neutralText, null);
        }

        /**
         * A null or empty neutral text counts as no neutral button, and build falls back to the
         * positive and negative pair.
         */
        public AlertDialog.Builder setNeutralBtn(String neutralText, DialogInterface.OnClickListener neutralListener) {
            this.neutralText = neutralText;
            this.neutralListener = neutralListener;
            return this;
        }

        public AlertDialog.Builder setPositiveBtn(String positiveText) {
            return this.setPositiveBtn(positiveText, null);
        }

        public AlertDialog.Builder setPositiveBtn(String positiveText, DialogInterface.OnClickListener positiveListener) {
            this.positiveText = positiveText;
            this.positiveListener = positiveListener;
            return this;
        }

        public AlertDialog.Builder setTitle(String title) {
            this.title = title;
            return this;
        }
    }
}
