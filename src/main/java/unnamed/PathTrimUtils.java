/*
 * Trims a Path in place using a TrimContent's animated start, end and offset. It measures the path
 * with PathMeasure and copies out the segment to keep.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PathMeasure;

public final class PathTrimUtils {
    private PathTrimUtils() {
    }

    /**
     * Keeps only the part of path between the trim's start and end, moved along by its offset
     * (wrapping round the end of the path). Without a trim the path stays as it is.
     */
    public static void applyTrimPath(Path path, TrimContent trim) {
        if (trim == null) {
            return;
        }
        float start = trim.getStart().getValue() / 100f;
        float end = trim.getEnd().getValue() / 100f;
        float offset = trim.getOffset().getValue() / 360f;
        PathMeasure measure = new PathMeasure(path, false);
        float length = measure.getLength();
        // A zero-length path has nothing to trim, and a span of one whole length or more keeps
        // everything.
        if (length == 0f || Math.abs(end - start) >= 1f) {
            return;
        }
        // Start and end may come in either order. Example: start 10, end 60, offset 90 on length
        // 200 gives from (0.1+0.25)*200 = 70 and to (0.6+0.25)*200 = 170.
        float from = (Math.min(start, end) + offset) * length;
        float to = (Math.max(start, end) + offset) * length;
        if (from == to) {
            path.reset();
            return;
        }
        // Both values are shifted by whole lengths so that from lands in [0, length): from 250 and
        // to 330 at length 200 become 50 and 130.
        float shift = (float) Math.floor(from / length) * length;
        from -= shift;
        to -= shift;
        Path trimmed = new Path();
        measure.getSegment(from, Math.min(to, length), trimmed, true);
        // A span past the end wraps: from 150 to 250 at length 200 keeps 150–200, then appends
        // 0–50 from the start.
        if (to > length) {
            Path rest = new Path();
            measure.getSegment(0f, to - length, rest, true);
            trimmed.addPath(rest);
        }
        path.set(trimmed);
    }
}
