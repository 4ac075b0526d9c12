/*
 * Stand-in for Lottie's shrunk KeyframeAnimation: an animation whose value at a point of a keyframe
 * comes from a(keyframe, progress). Keyframes, progress and listeners are the project's ValueAnimation.
 */
package com.airbnb.lottie;

import java.util.List;

import unnamed.Keyframe;
import unnamed.ValueAnimation;

public abstract class KeyframeAnimation<T> extends ValueAnimation<T, T> {
    public KeyframeAnimation(List<Keyframe<T>> keyframes) {
        super(keyframes);
    }

    public abstract T a(Keyframe<T> keyframe, float keyframeProgress);

    @Override
    protected T getValue(Keyframe<T> keyframe, float keyframeProgress) {
        return a(keyframe, keyframeProgress);
    }
}
