/*
 * A media session callback that keeps the MediaSessionCompat it was created for and overrides none
 * of the base handlers.
 */
package unnamed;

import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.MediaSessionCompat.Callback;

public class MediaSessionCallback extends Callback
{
    public final MediaSessionCompat session;

    public MediaSessionCallback(MediaSessionCompat session) {
        this.session = session;
    }
}
