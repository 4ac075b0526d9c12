/*
 * One dialog fragment with two looks, chosen by style: an alert panel at the bottom of the screen
 * with a title, a message or child fragment, up to two buttons and a tappable dim area, or a
 * loading box with a message and an optional progress bar on a transparent window. Setters store
 * values in fields before any view exists, and onCreateView inflates the layout for the style and
 * copies those fields into the views. Button text and progress setters also update views that
 * already exist. Only the style and the outside-touch flag are written to saved state, and clicks
 * on the dim area and both buttons all go through onClick.
 */
package com.normezo.watch.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.normezo.watch.ui.R;

public class AlertDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Any other style value, including the default 0, selects the alert layout.
     */
    public static final int STYLE_LOADING = 1;
    public int style = 0;
    public ProgressBar progressBar;
    public int maxProgress = 100;
    /**
     * Decides whether the loading layout looks up and shows its progress bar.
     */
    public boolean progressVisible;
    public String negativeText;
    public String positiveText;
    public CharSequence title;
    public CharSequence message;
    public TextView titleView;
    public TextView messageView;
    public View dimPart;
    public TextView cancelButton;
    public TextView confirmButton;
    /**
     * Read when the view is created and again on each dim-area click.
     */
    public boolean cancelOnTouchOutside = true;
    public DialogInterface.OnCancelListener cancelListener;
    public DialogInterface.OnClickListener negativeListener;
    public DialogInterface.OnClickListener positiveListener;
    public Fragment contentFragment;
    public MovementMethod movementMethod;
    public OnCreateViewListener createViewListener;
    /**
     * Cached progress, used while no progress bar exists and applied to the bar when the loading
     * views are set up.
     */
    public int progress;
    public DialogInterface.OnDismissListener dismissListener;

    public AlertDialogFragment() {
    }

    @Override
    public int getTheme() {
        // The alert style uses the DimPanel theme; the loading style keeps whatever theme the base
        // class holds.
        return style != STYLE_LOADING ? R.style.DimPanel : super.getTheme();
    }

    public int getProgress() {
        // Falls back to the cached value when the bar was never looked up, as in the alert style
        // or a loading dialog without a visible bar.
        return progressBar != null ? progressBar.getProgress() : progress;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (contentFragment != null) {
            // The content fragment goes into the dialog_content_msg container as a child fragment.
            // commit() schedules the transaction instead of running it at once.
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(R.id.dialog_content_msg, contentFragment);
            ft.commit();
        }

    }

    /**
     * Reached when the dialog is cancelled by back, an outside touch or the dim-area click, and
     * forwards to the listener set by the builder.
     */
    public void onCancel(DialogInterface dialog) {
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }

    }

    @Override
    public void onClick(View view) {
        Dialog dialog = getDialog();
        int id = view.getId();
        if (id == R.id.dim_part) {
            // Applies the same rules as an outside touch: the dialog must be cancelable and the
            // outside-touch flag set. cancel() reaches onCancel and then dismisses.
            if (dialog != null && isCancelable() && cancelOnTouchOutside) {
                dialog.cancel();
            }
        } else if (id == R.id.dialog_btn_cancel) {
            if (negativeListener != null) {
                // The listener runs before dismiss, while the dialog is still showing; the dialog
                // is dismissed whether or not a listener is set.
                negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
            dialog.dismiss();
        } else if (id == R.id.dialog_btn_confirm) {
            if (positiveListener != null) {
                // Same order as the cancel button.
                positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
            dialog.dismiss();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keys missing from the bundle fall back to the same defaults as the field initialisers.
        if (savedInstanceState != null) {
            style = savedInstanceState.getInt("style", 0);
            cancelOnTouchOutside = savedInstanceState.getBoolean("canceledOnTouchOutside", true);
        }

    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        View root = null;
        // Must run before the dialog receives its content view, which happens after this method
        // returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (style != STYLE_LOADING) {
            root = inflater.inflate(R.layout.fragment_dialog_alert, container, true);
            this.setupAlertViews(root);
        } else {
            if (window != null) {
                // Without this the window background of the default theme would frame the loading
                // box.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            root = inflater.inflate(R.layout.fragment_dialog_loading, container, false);
            this.setupLoadingViews(root);
        }

        if (window != null) {
            // The window pans for the keyboard instead of resizing, and the keyboard starts
            // hidden.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        // Applied only when cancelable; a non-cancelable dialog keeps its own outside-touch
        // setting.
        if (isCancelable()) {
            dialog.setCanceledOnTouchOutside(this.cancelOnTouchOutside);
        }

        if (createViewListener != null) {
            // Called after the views are set up, so a listener can use titleView, messageView and
            // the buttons.
            createViewListener.onCreateView();
        }

        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener runs before the base class finishes the dismissal.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }

        super.onDismiss(dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Only non-default values are written, and onCreate restores the defaults when a key
            // is absent. For example, a loading dialog saves style 1, and an alert with outside
            // touch enabled saves neither key.
            if (style != 0) {
                outState.putInt("style", style);
            }

            if (!cancelOnTouchOutside) {
                outState.putBoolean("canceledOnTouchOutside", false);
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        if (style != STYLE_LOADING) {
            // The catch covers a missing dialog or window when onStart runs without one.
            try {
                // Full width with the current height, a transparent background and bottom
                // gravity, so the alert sits at the bottom edge.
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, getDialog().getWindow().getAttributes().height);
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
                lp.gravity = Gravity.BOTTOM;
                getDialog().getWindow().setAttributes(lp);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

    }

    public void setCanceledOnTouchOutside(boolean cancelable) {
        // Stored only; it takes effect at the next view creation and at dim-area clicks.
        cancelOnTouchOutside = cancelable;
    }

    public void setContent(Fragment content) {
        contentFragment = content;
    }

    public void setMessage(String message) {
        // A null movement method leaves the message view's default movement method in place.
        this.setMessage(message, null);
    }

    public void setMessage(String message, MovementMethod movementMethod) {
        this.message = message;
        this.movementMethod = movementMethod;
    }

    public void setNegativeButton(String negativeText, DialogInterface.OnClickListener negativeListener) {
        this.negativeText = negativeText;
        if (cancelButton != null) {
            // Updates the text of an existing button but not its visibility, which is set only
            // when the views are set up.
            cancelButton.setText(negativeText);
        }

        this.negativeListener = negativeListener;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setOnCreateViewListener(OnCreateViewListener listener) {
        createViewListener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    public void setPositiveButton(String positiveText, DialogInterface.OnClickListener positiveListener) {
        this.positiveText = positiveText;
        if (confirmButton != null) {
            confirmButton.setText(positiveText);
        }

        this.positiveListener = positiveListener;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setProgressVisible(boolean visible) {
        progressVisible = visible;
    }

    public void setMaxProgress(int max) {
        // The bar exists only after loading views were set up with progressVisible, so earlier
        // calls are only cached.
        maxProgress = max;
        if (progressBar != null) {
            progressBar.setMax(maxProgress);
        }

    }

    public void setProgress(int progress) {
        // Cached for getProgress and setupLoadingViews; pushed to the bar only when it exists.
        this.progress = progress;
        if (progressBar != null) {
            progressBar.setProgress(this.progress);
        }

    }

    /**
     * Copies the stored fields into the alert layout: empty title or button texts hide those
     * views, and the message view is filled only when there is no content fragment.
     */
    public final void setupAlertViews(View root) {
        View titleLayout = root.findViewById(R.id.title_layout);
        if (TextUtils.isEmpty(title)) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            titleView = root.findViewById(R.id.title);
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }

        cancelButton = root.findViewById(R.id.dialog_btn_cancel);
        confirmButton = root.findViewById(R.id.dialog_btn_confirm);
        if (TextUtils.isEmpty(negativeText)) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(positiveText)) {
            confirmButton.setVisibility(View.GONE);
        } else {
            confirmButton.setVisibility(View.VISIBLE);
        }

        cancelButton.setText(negativeText);
        confirmButton.setText(positiveText);
        if (contentFragment == null) {
            messageView = root.findViewById(R.id.dialog_msg);
            if (movementMethod != null) {
                messageView.setMovementMethod(movementMethod);
            }

            messageView.setText(message);
            // Long single-line messages are aligned to the start instead of centered
            if (message != null && message.length() > 14 && !String.valueOf(message).contains("\n")) {
                // For example, a 20-character message without a line break is start-aligned, while
                // a 10-character one, or any message with a line break, keeps the layout's
                // gravity.
                messageView.setGravity(Gravity.START);
            }
        }

        dimPart = root.findViewById(R.id.dim_part);
        // The dim area and both buttons share this fragment as listener; onClick tells them apart
        // by view id.
        dimPart.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Fills the loading layout. The progress bar is looked up only when progressVisible is set, so
     * otherwise progressBar stays null and progress calls only update the cache.
     */
    public final void setupLoadingViews(View root) {
        messageView = root.findViewById(R.id.loading_msg);
        messageView.setText(message);
        if (progressVisible) {
            progressBar = root.findViewById(R.id.progress);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax(maxProgress);
            progressBar.setProgress(progress);
        }

    }

    /**
     * Called at the end of onCreateView, once the views are set up.
     */
    public interface OnCreateViewListener {
        void onCreateView();
    }
}
