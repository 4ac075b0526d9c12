/*
 * When run, sends an empty message with what = 1 to the renderer's handler, which then handles it
 * on its own looper thread.
 */
package unnamed;


import com.google.maps.android.clustering.view.DefaultClusterRenderer;

public class ClusterMessageRunnable implements Runnable {
    public final DefaultClusterRenderer.g handler;

    public ClusterMessageRunnable(DefaultClusterRenderer.g handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        this.handler.sendEmptyMessage(1);
    }
}
