/*
 * Plain value for one requested sync: its name, the origin time that the throttles compare and
 * record, and where the request came from. toString formats it for logging.
 */
package com.normezo.watch.companion.sync.throttle.bean;

public class SyncTag {
    public String name;
    public long originTimeMS;
    public String fromTag;

    public SyncTag(String name, long originTimeMS, String fromTag) {
        this.name = name;
        this.originTimeMS = originTimeMS;
        this.fromTag = fromTag;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "<SyncTag : " + name + ", Origin : " + originTimeMS + ", From : " + fromTag + ">";
    }
}
