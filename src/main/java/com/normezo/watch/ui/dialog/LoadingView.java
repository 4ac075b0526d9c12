/*
 * Draws a looping loading animation: a background bitmap centred in the view, with two hand
 * bitmaps rotated about the centre on top of it. Each onDraw advances both angles and schedules
 * the next frame with postInvalidateOnAnimation, so the animation keeps running for as long as the
 * view is drawn. Bitmaps are decoded lazily in onDraw and recycled when the view is detached.
 */
package com.normezo.watch.ui.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.normezo.watch.ui.R;

public class LoadingView extends View {

    public Context context;
    public Paint paint;
    /**
     * Angles in degrees, kept in 0 to 359 by onDraw.
     */
    public int hourAngle;
    public int minuteAngle;
    public Bitmap backgroundBitmap;
    public Bitmap hourBitmap;
    public Bitmap minuteBitmap;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.paint = new Paint();
        this.paint.setFilterBitmap(true);
        this.hourAngle = 0;
        this.minuteAngle = 0;
    }

    @Override
    public void onDetachedFromWindow() {
        // Bitmaps decoded in onDraw are freed here when the view leaves the window, and decoded
        // again on the next draw.
        super.onDetachedFromWindow();
        this.recycle(this.backgroundBitmap);
        this.recycle(this.hourBitmap);
        this.recycle(this.minuteBitmap);
        this.backgroundBitmap = this.hourBitmap = this.minuteBitmap = null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Resources res = this.context.getResources();
        // Decoded only when missing, which happens on the first draw and after a detach has
        // recycled and cleared the bitmaps.
        if (this.backgroundBitmap == null) {
            this.backgroundBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_dialog_loading_bg);
        }

        if (this.hourBitmap == null) {
            this.hourBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_dialog_loading_hour);
        }

        if (this.minuteBitmap == null) {
            this.minuteBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_dialog_loading_minute);
        }

        // Each bitmap is centred on the canvas. For example, with a 94-pixel canvas and a 60-pixel
        // bitmap, the left edge is 47 - 30 = 17.
        int cx = canvas.getWidth() / 2;
        int cy = canvas.getHeight() / 2;
        canvas.drawBitmap(this.backgroundBitmap, cx - this.backgroundBitmap.getWidth() / 2, cy - this.backgroundBitmap.getHeight() / 2, this.paint);
        // save and restore confine each rotation to one hand, so the minute hand is not rotated by
        // the hour angle too.
        canvas.save();
        canvas.rotate(this.hourAngle, cx, cy);
        canvas.drawBitmap(this.hourBitmap, cx - this.hourBitmap.getWidth() / 2, cy - this.hourBitmap.getHeight() / 2, this.paint);
        canvas.restore();
        canvas.save();
        canvas.rotate(this.minuteAngle, cx, cy);
        canvas.drawBitmap(this.minuteBitmap, cx - this.minuteBitmap.getWidth() / 2, cy - this.minuteBitmap.getHeight() / 2, this.paint);
        canvas.restore();
        // The hour hand turns 1 degree per frame and the minute hand 12, so the minute hand makes
        // a full turn in 30 frames and the hour hand in 360. For example, a minute angle of 348
        // becomes 360 and is reset to 0.
        ++this.hourAngle;
        this.minuteAngle += 12;
        if (this.hourAngle >= 360) {
            this.hourAngle = 0;
        }

        if (this.minuteAngle >= 360) {
            this.minuteAngle = 0;
        }

        // Requests the next frame, which keeps the animation going.
        this.postInvalidateOnAnimation();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always 94 by 94 pixels, whatever the parent's measure specs.
        this.setMeasuredDimension(94, 94);
    }

    /**
     * Accepts null, since the bitmaps are null before the first draw and after a detach.
     */
    public void recycle(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }

    }
}
