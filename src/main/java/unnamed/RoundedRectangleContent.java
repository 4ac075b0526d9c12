/*
 * Builds the outline of an animated rounded rectangle for a Lottie drawable: position, size and
 * corner-radius animations are created from the shape model, registered with the layer, and each
 * reports changes here. Each change clears pathDirty and asks the drawable to redraw; getPath then
 * rebuilds the path from the current values, applies any simultaneous trim found in setContents,
 * and sets pathDirty so later calls reuse the path until the next change.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieDrawable;

import java.util.List;

public class RoundedRectangleContent implements PathSource, ValueAnimation.Listener {

  public final Path path = new Path();
  public final RectF rect = new RectF();
  public final String name;
  public final LottieDrawable drawable;
  public final ValueAnimation<?, PointF> position;
  public final ValueAnimation<?, PointF> size;
  public final ValueAnimation<?, Float> cornerRadius;
  /**
   * Set only by setContents, and stays null when no simultaneous trim comes before this shape.
   */
  @Nullable public TrimContent trimPath;

  /**
   * True means path already holds the outline for the current values; invalidatePath sets it false
   * to force a rebuild.
   */
  public boolean pathDirty;

  public RoundedRectangleContent(LottieDrawable lottieDrawable, AnimationLayer layer,
      RectangleModel rectangleShape) {
    this.name = rectangleShape.getName();
    this.drawable = lottieDrawable;
    this.position = rectangleShape.getPosition().createAnimation();
    this.size = rectangleShape.getSize().createAnimation();
    this.cornerRadius = rectangleShape.getCornerRadius().createAnimation();

    layer.addAnimation(position);
    layer.addAnimation(size);
    layer.addAnimation(cornerRadius);

    position.addUpdateListener(this);
    size.addUpdateListener(this);
    cornerRadius.addUpdateListener(this);
  }

  @Override public void onValueChanged() {
    invalidatePath();
  }

  public final void invalidatePath() {
    pathDirty = false;
    drawable.invalidateSelf();
  }

  @Override public void setContents(List<ContentItem> contentsBefore, List<ContentItem> contentsAfter) {
    for (int i = 0; i < contentsBefore.size(); i++) {
      ContentItem content = contentsBefore.get(i);
      // Only Simultaneously trims are kept; if several come before this shape the last one wins,
      // and each registers this as a listener.
      if (content instanceof TrimContent
          && ((TrimContent) content).getType() == TrimPathModel.Mode.Simultaneously) {
        trimPath = (TrimContent) content;
        trimPath.addListener(this);
      }
    }
  }

  @Override public Path getPath() {
    if (pathDirty) {
      return path;
    }

    path.reset();

    PointF size = this.size.getValue();
    float halfWidth = size.x / 2f;
    float halfHeight = size.y / 2f;
    float radius = cornerRadius == null ? 0f : cornerRadius.getValue();
    // Clamping keeps the arcs inside the rectangle: a 100 x 40 size with radius 30 gives halves of
    // 50 and 20, so the radius becomes 20.
    float maxRadius = Math.min(halfWidth, halfHeight);
    if (radius > maxRadius) {
      radius = maxRadius;
    }

    PointF point = position.getValue();
    // Starts on the right edge just below the top-right corner and draws down that side, then the
    // bottom-right, bottom-left, top-left and top-right corners in turn.
    path.moveTo(
        point.x + halfWidth,
        point.y - halfHeight + radius);
    path.lineTo(
        point.x + halfWidth,
        point.y + halfHeight - radius);
    if (radius > 0) {
      rect.set(
          point.x + halfWidth - 2 * radius,
          point.y + halfHeight - 2 * radius,
          point.x + halfWidth,
          point.y + halfHeight);
      // Each corner arc uses a square whose side is twice the radius and sweeps 90 degrees; with a
      // zero radius the arcs are skipped and the lines meet in sharp corners.
      path.arcTo(rect, 0, 90, false);
    }
    path.lineTo(
        point.x - halfWidth + radius,
        point.y + halfHeight);
    if (radius > 0) {
      rect.set(
          point.x - halfWidth,
          point.y + halfHeight - 2 * radius,
          point.x - halfWidth + 2 * radius,
          point.y + halfHeight);
      path.arcTo(rect, 90, 90, false);
    }
    path.lineTo(
        point.x - halfWidth,
        point.y - halfHeight + radius);
    if (radius > 0) {
      rect.set(
          point.x - halfWidth,
          point.y - halfHeight,
          point.x - halfWidth + 2 * radius,
          point.y - halfHeight + 2 * radius);
      path.arcTo(rect, 180, 90, false);
    }
    path.lineTo(
        point.x + halfWidth - radius,
        point.y - halfHeight);
    if (radius > 0) {
      rect.set(
          point.x + halfWidth - 2 * radius,
          point.y - halfHeight,
          point.x + halfWidth,
          point.y - halfHeight + 2 * radius);
      path.arcTo(rect, 270, 90, false);
    }
    path.close();

    PathTrimUtils.applyTrimPath(path, trimPath);

    pathDirty = true;
    return path;
  }

  @Override public String getName() {
    return name;
  }
}
