/*
 * Computes elastic-out easing, which rises quickly and then oscillates around 1 with a decaying
 * amplitude. It returns exactly 0 at t=0 and exactly 1 at t=1.
 */
package unnamed;

import aurelienribon.tweenengine.equations.Elastic;

public final class ElasticOut extends Elastic {
    /**
     * Easing equation.
     *
     * @param t        Current time (in [0, 1] range).
     * @return The correct value.
     */
    public final float compute(float t) {
        float a, s, p;
        a = super.param_a;
        p = super.param_p;

        if (t == 0) {
            return 0;
        }
        if (t == 1) {
            return 1;
        }

        if (!super.setP) {
            p = 0.3f;
        }
        // An unset amplitude, or one below 1, becomes 1 with phase s = p/4, which is 0.075 at the
        // default period.
        if (!super.setA || a < 1) {
            a = 1;
            s = p / 4;
        } else {
            // For example, a=2 and p=0.3 give s = 0.3/(2π)·asin(0.5) = 0.025.
            s = p / (float) (2 * Math.PI) * (float) Math.asin(1 / a);
        }

        return (a * ((float) Math.pow(2, -10 * t)) * ((float) Math.sin((t - s) * (float) (2 * Math.PI) / p)) + 1);
    }

    @Override
    public String toString() {
        return "Elastic.OUT";
    }

}
