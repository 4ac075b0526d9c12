/*
 * Overlay drawn over the camera preview that darkens everything outside a circle inscribed in the
 * framing rectangle. Inside the circle it either shows the result bitmap or animates a horizontal
 * gradient line moving downward. onDraw schedules its own redraw about every 16 ms over the
 * framing area, so the animation keeps running as long as the view is drawn.
 */
package com.normezo.watch.qr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.journeyapps.barcodescanner.ViewfinderView;

public class CustomViewfinderView extends ViewfinderView {
  /**
   * Offset in pixels of the scan line below framingRect.top; it resets to 0 once it passes the
   * frame height.
   */
  public int scanLinePosition = 0;
  /**
   * 4 dp and 3 dp converted to pixels using the display density, for example 12 px and 9 px at
   * density 3.
   */
  public float lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
  public float scanSpeed = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
  public LinearGradient gradient;
  public float[] gradientPositions = {0, 0.5f, 1};
  /**
   * Transparent, opaque white, transparent at stops 0, 0.5 and 1, so the line fades out toward
   * both ends.
   */
  public int[] gradientColors = {0x00ffffff, 0xffffffff, 0x00ffffff};
  public Path framingPath;

  public CustomViewfinderView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void onDraw(Canvas canvas) {
    refreshSizes();
    // Until both rectangles exist, nothing is drawn and no redraw is scheduled.
    if (framingRect == null || previewFramingRect == null) return;

    int x = framingRect.centerX();
    int y = framingRect.centerY();
    // Example: a 600 px wide frame centred at (540, 800) gives a circle spanning x 240 to 840.
    int radius = framingRect.width() / 2;
    // The path is built once and cached, so it keeps the first frame's geometry even if
    // framingRect changes later.
    if (null == framingPath) {
      framingPath = new Path();
      framingPath.addArc(new RectF(x - radius, y - radius, x + radius, y + radius), 0, 360);
    }
    canvas.clipPath(framingPath, Region.Op.DIFFERENCE);
    canvas.drawColor(Color.parseColor("#B8000000"));
    paint.setColor(resultBitmap != null ? resultColor : maskColor);
    canvas.drawCircle(x, y, radius, paint);

    // REPLACE swaps the outside-only clip for the circle itself, so the bitmap and scan line are
    // cut to the round window.
    canvas.clipPath(framingPath, Region.Op.REPLACE);
    if (resultBitmap != null) {
      paint.setAlpha(CURRENT_POINT_OPACITY);
      canvas.drawBitmap(resultBitmap, null, framingRect, paint);
    } else {
      // Compound assignment truncates the float sum to int; with a 7.5 px speed the line moves 0,
      // 7, 14, a steady 7 px per frame.
      scanLinePosition += scanSpeed;
      // Example: with a 600 px tall frame and a 7 px step, the offset reaches 602 and wraps to 0.
      if (scanLinePosition > framingRect.height()) {
        scanLinePosition = 0;
      }
      // A new shader is built each frame because the line's y changes; the gradient varies only
      // across x.
      gradient = new LinearGradient(framingRect.left, framingRect.top + scanLinePosition, framingRect.right, framingRect.top + scanLinePosition, gradientColors, gradientPositions, Shader.TileMode.CLAMP);
      paint.setShader(gradient);
      canvas.drawRect(framingRect.left, framingRect.top + scanLinePosition, framingRect.right, framingRect.top + scanLinePosition + lineWidth, paint);
      // Cleared so that later draws with the shared paint are not shaded.
      paint.setShader(null);
    }
    postInvalidateDelayed(16L, framingRect.left, framingRect.top, framingRect.right, framingRect.bottom);
  }
}
