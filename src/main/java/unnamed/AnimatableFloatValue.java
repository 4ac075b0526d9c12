/*
 * Builds a ValueAnimation of floats whose value at each keyframe's progress comes from
 * MiscUtils.lerp between the keyframe's start and end values.
 */
package unnamed;

import java.util.List;

public class AnimatableFloatValue {
    private final List<Keyframe<Float>> keyframes;

    public AnimatableFloatValue(List<Keyframe<Float>> keyframes) {
        this.keyframes = keyframes;
    }

    public ValueAnimation<Float, Float> createAnimation() {
        return new ValueAnimation<Float, Float>(keyframes) {
            @Override
            protected Float getValue(Keyframe<Float> keyframe, float keyframeProgress) {
                return MiscUtils.lerp(keyframe.startValue, keyframe.endValue, keyframeProgress);
            }
        };
    }
}
