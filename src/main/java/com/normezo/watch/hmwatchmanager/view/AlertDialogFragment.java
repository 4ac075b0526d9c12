/*
 * A dialog fragment whose layout, title and button rows all follow an integer style kept in its
 * arguments. Callers create it with newInstance and use the setters before it is shown, because
 * initViews reads those fields when the view is built. onCreate then takes the style and strings
 * from the arguments bundle. onCreateView inflates either the alert layout, wired by initViews, or
 * the loading layout, and then fires the optional Callback. An optional child fragment is placed
 * in the content area on attach, and LoadingView draws the rotating hands of the loading
 * indicator.
 */
package com.normezo.watch.hmwatchmanager.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.normezo.watch.companion.R;

/**
 * Except for the loading style, onStart stretches the window to full width, gives it a transparent
 * background and anchors it to the bottom of the screen.
 */
public class AlertDialogFragment extends DialogFragment {
    /**
     * Keys read from the arguments bundle in onCreate; STYLE is written by newInstance.
     */
    public static final String STYLE = "STYLE";   //样式
    public static final String ARG_MSG = "ARG_MSG";          //信息
    public static final String ARG_CANCEL_TXT = "ARG_CANCEL_TXT";     //取消
    public static final String ARG_CONFIRM_TXT = "ARG_CONFIRM_TXT"; //确定
    public static final String ARG_NEUTRAL_TXT = "ARG_NEUTRAL_TXT";
    /**
     * Titles appear for styles 3, 4, 5 and 8; updateButtonVisibility picks the button row;
     * STYLE_LOADING alone switches to the loading layout and default theme.
     */
    public static final int STYLE_NORMAL = 0;                  //常规
    public static final int STYLE_SINGLE_BUTTON = 1;           //单按钮
    public static final int STYLE_LOADING = 2;                 //加载中
    public static final int STYLE_NORMAL_WITH_TITLE = 3;          //带标题常规.
    public static final int STYLE_SINGLE_BUTTON_WITH_TITLE = 4; //带标题单按钮.
    public static final int STYLE_CONTENT_WITH_TITLE = 5;           //自定义内容带标题.
    public static final int STYLE_CONTENT_WITH_SINGLE_BUTTON = 6;           //自定义内容单按钮.
    public static final int STYLE_CONTENT_WITHOUT_TITLE = 7;            //自定义内容无标题.
    public static final int STYLE_CONTENT_WITHOUT_BUTTON = 8;          //自定义内容无按钮.

    public Callback callback;
    public DialogInterface.OnDismissListener dismissListener;
    /**
     * onCreate overwrites this whenever arguments exist, so setStyle only takes effect on an
     * instance created without arguments.
     */
    public int style;

    public View.OnClickListener confirmListener, cancelListener, neutralListener;
    public String confirmText, cancelText, neutralText, message, title;
    public View contentView, singleButtonLayout, normalButtonLayout;  //根view，单按钮根view，常规按钮根view.
    public TextView neutralButton, loadingMsgView, confirmButton, cancelButton, messageView, titleView;
    public Fragment contentFragment;

    /**
     * Read twice: it is passed to the dialog in onCreateView, and the dim_part click handler
     * checks it on each tap.
     */
    public boolean cancelOnTouchOutside = true;

    public AlertDialogFragment() {
    }

    public static AlertDialogFragment newInstance() {
        return new AlertDialogFragment();
    }

    public static AlertDialogFragment newInstance(int style) {

        return newInstance(style, null);
    }

    /**
     * Cloning keeps the caller's bundle free of the added STYLE key; a null bundle yields one
     * holding only STYLE.
     */
    public static AlertDialogFragment newInstance(int style, Bundle args) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle params;
        if (args != null) {
            params = (Bundle) args.clone();
        } else {
            params = new Bundle();
        }
        params.putInt(STYLE, style);

        fragment.setArguments(params);
        return fragment;
    }


    //根据不同的类型确定按钮显示隐藏.
    public final void updateButtonVisibility() {
        // 按钮.
        switch (style) {
            // For example, STYLE_CONTENT_WITH_TITLE (5) shows the two-button row and hides the
            // single one; the default branch (loading or unknown values) leaves both untouched.
            case STYLE_NORMAL:
            case STYLE_NORMAL_WITH_TITLE:
            case STYLE_CONTENT_WITHOUT_TITLE:
            case STYLE_CONTENT_WITH_TITLE:
                normalButtonLayout.setVisibility(View.VISIBLE);
                singleButtonLayout.setVisibility(View.GONE);
                return;
            case STYLE_SINGLE_BUTTON:
            case STYLE_SINGLE_BUTTON_WITH_TITLE:
            case STYLE_CONTENT_WITH_SINGLE_BUTTON:
                normalButtonLayout.setVisibility(View.GONE);
                singleButtonLayout.setVisibility(View.VISIBLE);
                return;
            case STYLE_CONTENT_WITHOUT_BUTTON:
                normalButtonLayout.setVisibility(View.GONE);
                singleButtonLayout.setVisibility(View.GONE);
                return;
            default:
                return;
        }
    }

    /**
     * Used only for the loading layout, where the message field becomes the loading text.
     */
    public final void initLoadingView(View root) {
        loadingMsgView = (TextView) root.findViewById(R.id.loading_msg);
        loadingMsgView.setText(message);
    }

    public final void initViews(View root) {
        normalButtonLayout = root.findViewById(R.id.dialog_normal_button);
        singleButtonLayout = root.findViewById(R.id.dialog_single_button);
        // Same four title styles for which onCreateView reveals dialog_title, so titleView stays
        // null for all other styles.
        if (style == STYLE_SINGLE_BUTTON_WITH_TITLE || style == STYLE_NORMAL_WITH_TITLE ||
                style == STYLE_CONTENT_WITH_TITLE || style == STYLE_CONTENT_WITHOUT_BUTTON) {
            titleView = ((TextView) root.findViewById(R.id.title));
            titleView.setText(title);
        }
        messageView = ((TextView) root.findViewById(R.id.dialog_msg));
        messageView.setText(message);

        // A one-line message over 14 characters, such as "Connection lost, retry?" (23), is
        // start-aligned; shorter or multi-line text keeps the layout's gravity.
        if (message != null && message.length() > 14 && !message.contains("\n")) {// 字数多于14且不含换行时居左显示.
            messageView.setGravity(Gravity.START);
        }
        cancelButton = ((TextView) root.findViewById(R.id.dialog_btn_cancel));
        // The cancel button never calls cancelListener directly; cancelling the dialog routes
        // through onCancel, which invokes it with a null view.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getDialog() != null) {
                    getDialog().cancel();
                }
            }
        });

        cancelButton.setText(cancelText);

        confirmButton = ((TextView) root.findViewById(R.id.dialog_btn_confirm));
        // Set straight on the button, so a confirm tap does not close the dialog unless the
        // listener does so itself.
        confirmButton.setOnClickListener(confirmListener);
        confirmButton.setText(confirmText);


        neutralButton = ((TextView) root.findViewById(R.id.dialog_btn_neutral));
        neutralButton.setOnClickListener(neutralListener);
        neutralButton.setText(neutralText);

        // Tapping the dimmed area cancels only if the fragment is cancelable and outside-touch
        // cancelling is on.
        root.findViewById(R.id.dim_part).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCancelable() && isCanceledOnTouchOutside(AlertDialogFragment.this) && getDialog() != null) {
                    getDialog().cancel();
                }
            }
        });
        // Runs last because it needs both button layouts found above.
        updateButtonVisibility();
    }

    public TextView getConfirmBtn() {
        return confirmButton;
    }

    public TextView getMessageTextView() {
        return messageView;
    }

    @Override
    public int getTheme() {
        // Every style except STYLE_LOADING uses the DimPanel theme.
        if (style != STYLE_LOADING) {
            return R.style.DimPanel;
        } else {
            return super.getTheme();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // contentFragment must be set with setContent before the fragment attaches, otherwise it
        // is never added to dialog_content_msg.
        if (contentFragment != null) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.dialog_content_msg, contentFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached from the cancel button, from the dim area and from the dialog's own cancel
        // paths; the listener receives null instead of a view.
        if (cancelListener != null) {
            cancelListener.onClick(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // getInt returns 0 when STYLE is missing, so such arguments give STYLE_NORMAL. Each
            // string keeps its current field value when its key is absent.
            style = args.getInt(STYLE);
            Log.d("AlertDialogFragment", "onCreate mStyle : " + style);
            cancelText = args.getString(ARG_CANCEL_TXT, cancelText);
            confirmText = args.getString(ARG_CONFIRM_TXT, confirmText);
            neutralText = args.getString(ARG_NEUTRAL_TXT, neutralText);
            Log.d("AlertDialogFragment", "mNeutralStr  : " + neutralText);
            message = args.getString(ARG_MSG, message);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Title removal is requested before the content is inflated.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Styles 0, 1, 6 and 7 use the plain alert layout, styles 3, 4, 5 and 8 the same layout
        // with its title shown, and anything else falls to the loading layout.
        if (style == STYLE_NORMAL || style == STYLE_SINGLE_BUTTON || style == STYLE_CONTENT_WITH_SINGLE_BUTTON ||
                style == STYLE_CONTENT_WITHOUT_TITLE) {
            contentView = inflater.inflate(R.layout.fragment_alert_dialog, container, true);
            initViews(contentView);
        } else if (style == STYLE_NORMAL_WITH_TITLE || style == STYLE_SINGLE_BUTTON_WITH_TITLE ||
                style == STYLE_CONTENT_WITH_TITLE || style == STYLE_CONTENT_WITHOUT_BUTTON) {
            contentView = inflater.inflate(R.layout.fragment_alert_dialog, container, true);
            contentView.findViewById(R.id.dialog_title).setVisibility(View.VISIBLE);
            initViews(contentView);
        } else {
            // The loading dialog gets a transparent window here, because onStart returns early for
            // it.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            contentView = inflater.inflate(R.layout.fragment_dialog_loading, container, false);
            initLoadingView(contentView);
        }

        // Pans the window rather than resizing it for the soft keyboard, and starts with the
        // keyboard hidden.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // setCanceledOnTouchOutside(true) already forces the fragment cancelable, so skipping this
        // for non-cancelable dialogs keeps them non-cancelable.
        if (isCancelable()) {
            getDialog().setCanceledOnTouchOutside(cancelOnTouchOutside);
        }

        // Fires after all views are bound, so callers can safely reach getConfirmBtn or
        // getMessageTextView here.
        if (callback != null) {
            callback.onCreateView();
        }

        return contentView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The caller's listener runs before the fragment's own dismissal handling.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The loading dialog keeps its default window size and position.
        if (STYLE_LOADING == style) {
            return;
        }

        try {
            // Keeps the current height; a NullPointerException from a missing dialog or window is
            // caught and only printed.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    getDialog().getWindow().getAttributes().height);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams windowParams = getDialog().getWindow().getAttributes();
            windowParams.gravity = Gravity.BOTTOM;
            getDialog().getWindow().setAttributes(windowParams);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    //利用接口确保页面创建完成后再处理数据.
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setCancel(String cancelText, View.OnClickListener listener) {
        this.cancelText = cancelText;
        this.cancelListener = listener;
    }

    /**
     * Turning it on also makes the fragment cancelable; turning it off leaves cancelability alone.
     * After the view exists, a change affects only the dim_part handler.
     */
    public void setCanceledOnTouchOutside(boolean cancelOnTouchOutside) {
        if (cancelOnTouchOutside && !isCancelable()) {
            setCancelable(true);
        }
        this.cancelOnTouchOutside = cancelOnTouchOutside;
    }

    public void setConfirm(String confirmText, View.OnClickListener listener) {
        this.confirmText = confirmText;
        this.confirmListener = listener;
    }

    public void setContent(Fragment contentFragment) {
        this.contentFragment = contentFragment;
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNeutral(String neutralText, View.OnClickListener listener) {
        this.neutralListener = listener;
        this.neutralText = neutralText;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * titleView exists only for title styles after initViews; an earlier call just stores the text
     * for initViews to apply.
     */
    public void setTitle(String title) {
        this.title = title;
        if (titleView != null)
            titleView.setText(this.title);
    }

    /**
     * Ignored for other styles; loadingMsgView is set only once the loading view has been created.
     */
    public void updateLoadingMsg(String msg) {
        if (style == STYLE_LOADING) {
            loadingMsgView.setText(msg);
        }
    }

    //动态修改参数.
    public void updateNormalData(String txt, String btnCancel, String btnConfirm) {
        // Applies to STYLE_NORMAL only, not STYLE_NORMAL_WITH_TITLE.
        if (style == STYLE_NORMAL) {
            messageView.setText(txt);
            cancelButton.setText(btnCancel);
            confirmButton.setText(btnConfirm);
        }
    }

    //动态修改参数.
    public void updateSingleData(String txt, String btn) {
        // Applies to STYLE_SINGLE_BUTTON only; the button text goes to neutralButton.
        if (style == STYLE_SINGLE_BUTTON) {
            messageView.setText(txt);
            neutralButton.setText(btn);
        }
    }

    public static boolean isCanceledOnTouchOutside(AlertDialogFragment alertDialogFragment) {
        return alertDialogFragment.cancelOnTouchOutside;
    }

    public interface Callback {
        void onCreateView();
    }

    /**
     * Draws a background and two hand images rotated about the view centre, and schedules a new
     * frame after each draw.
     */
    public static class LoadingView extends View {
        public Bitmap backgroundBitmap, hourBitmap, minuteBitmap;
        public int hourAngle, minuteAngle;
        public Paint paint;
        public Context context;

        public LoadingView(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.context = context;
            paint = new Paint();
            paint.setFilterBitmap(true);
            hourAngle = minuteAngle = 0;
        }

        @Override
        public void onDetachedFromWindow() {
            // Nulling after recycling makes the next onDraw decode fresh bitmaps instead of
            // drawing recycled ones.
            super.onDetachedFromWindow();
            recycle(backgroundBitmap);
            recycle(hourBitmap);
            recycle(minuteBitmap);
            backgroundBitmap = hourBitmap = minuteBitmap = null;
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            Resources resources = context.getResources();
            // Bitmaps are decoded lazily on the first draw after each attach and recycled on detach.
            if (backgroundBitmap == null) {
                backgroundBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_dialog_loading_bg);

            }
            if (hourBitmap == null) {
                hourBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_dialog_loading_hour);

            }
            if (minuteBitmap == null) {
                minuteBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_dialog_loading_minute);

            }
            // Each image is centred: on a 94-pixel canvas centerX is 47, so a 60-pixel-wide bitmap
            // is drawn from x = 17.
            int currentWidth = canvas.getWidth();
            int centerX = currentWidth / 2;
            int currentHeight = canvas.getHeight();
            int centerY = currentHeight / 2;
            canvas.drawBitmap(backgroundBitmap, centerX - backgroundBitmap.getWidth() / 2,
                    centerY - backgroundBitmap.getHeight() / 2, paint);
            // save/restore keeps each rotation confined to its own hand.
            canvas.save();
            canvas.rotate(hourAngle, centerX, centerY);
            canvas.drawBitmap(hourBitmap, centerX - hourBitmap.getWidth() / 2,
                    centerY - hourBitmap.getHeight() / 2, paint);
            canvas.restore();
            canvas.save();
            canvas.rotate(minuteAngle, centerX, centerY);
            canvas.drawBitmap(minuteBitmap, centerX - minuteBitmap.getWidth() / 2,
                    centerY - minuteBitmap.getHeight() / 2, paint);
            canvas.restore();
            // The minute hand turns 12 degrees per frame, a full turn every 30 frames; the hour
            // hand turns 1 degree, a full turn every 360 frames. For example 348 + 12 reaches 360
            // and wraps to 0.
            hourAngle += 1;
            minuteAngle += 12;
            if (hourAngle >= 360) {
                hourAngle = 0;
            }
            if (minuteAngle >= 360) {
                minuteAngle = 0;
            }
            // Requests the next frame, so the hands keep moving while the view is drawn.
            postInvalidateOnAnimation();
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Always 94 by 94 pixels, whatever the parent's measure specs.
            setMeasuredDimension(94, 94);
        }

        public void recycle(Bitmap bmp) {
            if (bmp != null) {
                bmp.recycle();
            }
        }
    }

}
