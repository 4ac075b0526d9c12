/*
 * Stand-in for the support library's MediaBrowserCompat (shrunk: its browser implementation f is in no
 * served version): the custom-action callback, whose onError does nothing unless overridden.
 */
package android.support.v4.media;

import android.os.Bundle;

public final class MediaBrowserCompat {
    public static class f {
    }

    public abstract static class CustomActionCallback {
        public void onError(String action, Bundle extras, Bundle data) {
        }
    }
}
