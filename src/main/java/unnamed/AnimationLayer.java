/*
 * Keeps the animations in the order they were added and gives each of them the same progress value
 * in that order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the animations of one layer and moves them all to the layer's progress.
 */
public class AnimationLayer {
    private final List<ValueAnimation<?, ?>> animations = new ArrayList<>();

    public void addAnimation(ValueAnimation<?, ?> animation) {
        animations.add(animation);
    }

    public void setProgress(float progress) {
        for (ValueAnimation<?, ?> animation : animations) {
            animation.setProgress(progress);
        }
    }
}
