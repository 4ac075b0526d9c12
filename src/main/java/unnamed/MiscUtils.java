/*
 * Holds a static linear-interpolation helper.
 */
package unnamed;

public final class MiscUtils {
    private MiscUtils() {
    }

    /**
     * There is no clamping: lerp(2, 6, 0.25) gives 3, and t = 1.5 gives 8.
     */
    public static float lerp(float a, float b, float t) {
        return a + t * (b - a);
    }
}
