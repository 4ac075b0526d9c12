/*
 * Builds a ValueAnimation of points that interpolates x and y separately with MiscUtils.lerp
 * between each keyframe's start and end points.
 */
package unnamed;

import android.graphics.PointF;

import java.util.List;

public class AnimatablePointValue {
    private final List<Keyframe<PointF>> keyframes;

    public AnimatablePointValue(List<Keyframe<PointF>> keyframes) {
        this.keyframes = keyframes;
    }

    public ValueAnimation<PointF, PointF> createAnimation() {
        return new ValueAnimation<PointF, PointF>(keyframes) {
            // One PointF is reused, so every call returns the same instance; a caller that keeps
            // it sees it change on the next call.
            private final PointF point = new PointF();

            @Override
            protected PointF getValue(Keyframe<PointF> keyframe, float keyframeProgress) {
                point.set(MiscUtils.lerp(keyframe.startValue.x, keyframe.endValue.x, keyframeProgress),
                        MiscUtils.lerp(keyframe.startValue.y, keyframe.endValue.y, keyframeProgress));
                return point;
            }
        };
    }
}
