/*
 * Static entry points and a Builder that produce an AlertDialogFragment in the loading style. The
 * Builder holds message and cancel settings, and each build call creates a new fragment from them.
 * show builds, then shows through a FragmentManager, prints any exception and returns the fragment
 * even if showing failed. The static dismiss closes a dialog with state loss allowed and ignores
 * null.
 */
package com.normezo.watch.ui.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class LoadingDialog {

    public LoadingDialog() {
    }

    public static void dismiss(@Nullable DialogFragment dialog) {
        if (dialog == null) {
            return;
        }

        try {
            // Allowing state loss lets the dismissal go ahead even after the activity has saved
            // its state; any failure is only printed.
            dialog.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @MainThread
    @NonNull
    public static LoadingDialog.Builder setMessage(String message) {
        LoadingDialog.Builder builder = new LoadingDialog.Builder();
        builder.setMessage(message);
        return builder;
    }

    public static class Builder {
        public String message;
        public boolean canceledOnTouchOutside;
        /**
         * Both cancel options default to true, matching the fragment's own default for outside
         * touch.
         */
        public boolean mCancelable = true;
        public DialogInterface.OnCancelListener mOnCancelListener;

        public Builder() {
            canceledOnTouchOutside = true;
        }

        public DialogFragment build() {
            // A new fragment on every call, so one Builder can produce several dialogs.
            AlertDialogFragment dialogFragment = new AlertDialogFragment();
            dialogFragment.setStyle(AlertDialogFragment.STYLE_LOADING);
            dialogFragment.setMessage(message);
            dialogFragment.setCancelable(mCancelable);
            dialogFragment.setOnCancelListener(mOnCancelListener);
            dialogFragment.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialogFragment;
        }

        public LoadingDialog.Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public LoadingDialog.Builder setCanceledOnTouchOutside(boolean cancel) {
            canceledOnTouchOutside = cancel;
            return this;
        }

        public LoadingDialog.Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public LoadingDialog.Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            mOnCancelListener = onCancelListener;
            return this;
        }

        public DialogFragment show(Activity activity, String tag) {
            // A null or destroyed activity has no usable fragment manager, so the fragment is
            // built but not shown, and the caller still gets a non-null result.
            if (activity != null && !activity.isDestroyed()) {
                FragmentManager manager = activity.getFragmentManager();

                return show(manager, tag);
            } else {
                return build();
            }
        }

        public DialogFragment show(FragmentManager manager, String tag) {
            // build dispatches to a subclass override, so an alert Builder shows an alert through
            // this method.
            DialogFragment dialog = build();

            try {
                // A failed show is only printed; the returned fragment may then not be on screen.
                dialog.show(manager, tag);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return dialog;
        }
    }
}
