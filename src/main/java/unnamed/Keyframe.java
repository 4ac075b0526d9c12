/*
 * Immutable pair of values bound to a progress range, which containsProgress tests.
 */
package unnamed;

/**
 * One stretch of an animation: from startValue to endValue while the progress goes from
 * startProgress to endProgress.
 */
public class Keyframe<T> {
    public final T startValue;
    public final T endValue;
    public final float startProgress;
    public final float endProgress;

    public Keyframe(T startValue, T endValue, float startProgress, float endProgress) {
        this.startValue = startValue;
        this.endValue = endValue;
        this.startProgress = startProgress;
        this.endProgress = endProgress;
    }

    public boolean containsProgress(float progress) {
        // The range is half-open: with 0.25 to 0.5, progress 0.25 is inside but 0.5 is not, so two
        // keyframes that share the bound 0.5 never both match it.
        return progress >= startProgress && progress < endProgress;
    }
}
