/*
 * Stores phone-side updates as one JSON array under a single Box key. Each call reads and parses
 * the whole list, and save rewrites all of it. Both methods lock the manager, so the read, replace
 * and write inside save do not interleave with another call on this manager.
 */
package com.normezo.assistant.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normezo.assistant.model.bean.Update;
import com.normezo.watch.util.Box;

import java.util.ArrayList;
import java.util.List;

/** The updates kept on the phone, in the default Box as a JSON list; an update saved again replaces the one with its id. */
public class UpdatesManager {
    private static final String KEY = "AssistantUpdates";
    private static final UpdatesManager MANAGER = new UpdatesManager();
    private final Gson gson = new Gson();

    public static UpdatesManager getManager() {
        return MANAGER;
    }

    public synchronized List<Update> getAll() {
        List<Update> updates = gson.fromJson(Box.get().getString(KEY, "[]"), new TypeToken<List<Update>>() {}.getType());
        // Gson can yield null for stored text such as "null", so this falls back to an empty,
        // modifiable list.
        return updates == null ? new ArrayList<Update>() : updates;
    }

    public synchronized void save(Update update) {
        // Example: with stored ids [5, 7], saving id 5 gives [7, 5], so the replaced update moves
        // to the end.
        List<Update> updates = getAll();
        for (int i = 0; i < updates.size(); i++) {
            if (updates.get(i).id == update.id) {
                updates.remove(i);
                break;
            }
        }
        updates.add(update);
        Box.get().put(KEY, gson.toJson(updates));
    }
}
