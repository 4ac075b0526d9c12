/*
 * Reports a failed custom action when run, by calling the callback's onError with the stored
 * mediaId and data.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;

public class CustomActionErrorRunnable implements Runnable {
    public final MediaBrowserCompat.f browser;
    public final MediaBrowserCompat.CustomActionCallback callback;
    public final String mediaId;
    public final Bundle data;

    public CustomActionErrorRunnable(MediaBrowserCompat.f browser, MediaBrowserCompat.CustomActionCallback callback, String mediaId, Bundle data) {
        this.browser = browser;
        this.callback = callback;
        this.mediaId = mediaId;
        this.data = data;
    }

    @Override
    public void run() {
        // The last argument is always null here, so the callback receives no extra result bundle.
        this.callback.onError(this.mediaId, this.data, null);
    }
}
