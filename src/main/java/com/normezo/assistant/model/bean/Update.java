/*
 * A plain card record that Gson reads and writes; the no-argument constructor serves
 * deserialization.
 */
package com.normezo.assistant.model.bean;

/** One card for the watch's updates list. syncState: 1 waiting to reach the watch, 2 synced. */
public class Update {
    public long id;
    public int type;
    public int syncState;
    public String title;
    public String content;
    public long time;

    public Update() {
    }

    public Update(int type, String title, String content, long time) {
        // The creation time doubles as the id, so UpdatesManager.save treats two updates with the
        // same time as one.
        this.id = time;
        this.type = type;
        this.title = title;
        this.content = content;
        this.time = time;
        this.syncState = 1;
    }
}
