/*
 * Checks easing curves at fixed sample points. CubicEaseIn returns t cubed. ElasticOut must hit 0
 * and 1 exactly at the ends and overshoot in between.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EaseEquationsTest {
    @Test
    public void cubicEaseInCubesTime() {
        // 0.5 cubed is exactly 0.125 in float, so no tolerance is needed.
        assertEquals(0.125f, new CubicEaseIn().compute(0.5f), 0f);
    }

    @Test
    public void elasticOutEndsExactlyAndOscillatesWithTheDefaultPeriod() {
        ElasticOut out = new ElasticOut();
        assertEquals(0f, out.compute(0f), 0f);
        assertEquals(1f, out.compute(1f), 0f);
        assertEquals(1.015625f, out.compute(0.5f), 1e-5f);
        assertEquals(1.25f, out.compute(0.1f), 1e-5f);
    }

    @Test
    public void elasticOutUsesAnAmplitudeOfAtLeastOne() {
        assertEquals(2f, new ElasticOut().a(2f).compute(0.1f), 1e-5f);
        // An amplitude of 0.5 gives the same 1.25 as the default, so values below one are raised
        // to one.
        assertEquals(1.25f, new ElasticOut().a(0.5f).compute(0.1f), 1e-5f);
    }
}
