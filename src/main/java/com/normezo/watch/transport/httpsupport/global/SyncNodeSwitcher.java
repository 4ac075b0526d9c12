/*
 * A process-wide gate that mayGo checks before a node runs.
 */
package com.normezo.watch.transport.httpsupport.global;

/** Which transfer node may run: the Bluetooth pass-through (0) backs off while another node holds the link. */
public class SyncNodeSwitcher {
    private static final SyncNodeSwitcher sSelf = new SyncNodeSwitcher();
    private volatile int holder = -1;

    public static SyncNodeSwitcher self() {
        return sSelf;
    }

    public boolean mayGo(int node) {
        int h = holder;
        // Any node may go while holder is negative. Otherwise only the holder may go: with holder
        // 2, node 2 passes and node 0 is refused.
        return h < 0 || h == node;
    }
}
