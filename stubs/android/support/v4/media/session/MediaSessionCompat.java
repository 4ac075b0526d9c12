/*
 * Stand-in for the support library's MediaSessionCompat (kept beside the MediaBrowserCompat stand-in):
 * the session type and its callback base class.
 */
package android.support.v4.media.session;

public class MediaSessionCompat {
    public abstract static class Callback {
        public Callback() {
        }
    }
}
