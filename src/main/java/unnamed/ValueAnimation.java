/*
 * Subclasses supply the interpolation inside one keyframe. setProgress stores the overall progress
 * and notifies listeners, and getValue picks the keyframe for that progress and rescales the
 * progress into it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A value that follows its keyframes as the progress (0..1) moves and tells its listeners when
 * it changes.
 */
public abstract class ValueAnimation<K, A> {

    public interface Listener {
        void onValueChanged();
    }

    private final List<Listener> listeners = new ArrayList<>();
    private final List<? extends Keyframe<K>> keyframes;
    private float progress;

    protected ValueAnimation(List<? extends Keyframe<K>> keyframes) {
        this.keyframes = keyframes;
    }

    public void addUpdateListener(Listener listener) {
        listeners.add(listener);
    }

    public void setProgress(float progress) {
        // Listeners are told only on a real change, so setting the same progress twice notifies
        // once; a new instance starts at 0.
        if (progress == this.progress) {
            return;
        }
        this.progress = progress;
        for (Listener listener : listeners) {
            listener.onValueChanged();
        }
    }

    public float getProgress() {
        return progress;
    }

    public A getValue() {
        // Falls back to the last keyframe when none contains the progress, e.g. past the end; an
        // empty keyframe list throws here.
        Keyframe<K> keyframe = keyframes.get(keyframes.size() - 1);
        for (Keyframe<K> candidate : keyframes) {
            if (candidate.containsProgress(progress)) {
                keyframe = candidate;
                break;
            }
        }
        float span = keyframe.endProgress - keyframe.startProgress;
        // A zero-length keyframe yields 1. Otherwise, with start 0.2, end 0.6 and progress 0.5,
        // the result is (0.5 - 0.2) / 0.4 = 0.75, clamped to 0..1.
        float keyframeProgress = span <= 0f ? 1f
                : Math.max(0f, Math.min(1f, (progress - keyframe.startProgress) / span));
        return getValue(keyframe, keyframeProgress);
    }

    protected abstract A getValue(Keyframe<K> keyframe, float keyframeProgress);
}
