/*
 * Cubic ease-in curve: compute returns t cubed, so t = 0.5 gives 0.125.
 */
package unnamed;

import aurelienribon.tweenengine.equations.Cubic;

public final class CubicEaseIn extends Cubic {
    @Override
    public String toString() {
        return "Cubic.IN";
    }

    public final float compute(float t) {
        return t * t * t;
    }
}
