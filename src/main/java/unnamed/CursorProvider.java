package unnamed;

import android.database.Cursor;
import android.net.Uri;

/**
 * An interface for retrieving a Cursor from a {@link android.net.Uri}.
 */
public interface CursorProvider {
    /**
     * One Uri per call; no projection, selection or sort order can be passed.
     */
    public Cursor query(Uri uri);
}
