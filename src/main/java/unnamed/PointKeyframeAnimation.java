/*
 * Interpolates between point keyframes by blending x and y separately at the keyframe's progress.
 */
package unnamed;

import com.airbnb.lottie.KeyframeAnimation;

import java.util.List;

public class PointKeyframeAnimation extends KeyframeAnimation<PointValue> {
    public PointKeyframeAnimation(List<Keyframe<PointValue>> keyframes) {
        super(keyframes);
    }

    @Override
    public PointValue a(Keyframe<PointValue> keyframe, float keyframeProgress) {
        // A keyframe missing either end value fails here instead of producing a point.
        if (keyframe.startValue == null || keyframe.endValue == null) {
            throw new IllegalStateException("Missing values for keyframe.");
        }

        PointValue startValue = keyframe.startValue;
        PointValue endValue = keyframe.endValue;

        // With linear lerp, start (0,10), end (4,20) and progress 0.25 give (1, 12.5).
        return new PointValue(
                MiscUtils.lerp(startValue.getX(), endValue.getX(), keyframeProgress),
                MiscUtils.lerp(startValue.getY(), endValue.getY(), keyframeProgress));
    }
}
