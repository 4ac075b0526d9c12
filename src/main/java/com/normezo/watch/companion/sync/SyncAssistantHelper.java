/*
 * Pushes each assistant update in sync state 1 to the exchange center together with its message
 * JSON, and saves it as state 2 when it is accepted. The run reports failure if any update was
 * refused.
 */
package com.normezo.watch.companion.sync;

import android.content.Context;

import com.google.gson.Gson;
import com.normezo.assistant.dataexchange.ExchangeCenter;
import com.normezo.assistant.model.UpdatesManager;
import com.normezo.assistant.model.bean.Update;
import com.normezo.assistant.util.PinBuilder;

/** Hands the assistant's updates that have not reached the watch yet (sync state 1) to it. */
public class SyncAssistantHelper extends BaseSyncHelper {

    /**
     * Made through getOrCreate with no transporter.
     */
    public static SyncAssistantHelper get(Context context) {
        return (SyncAssistantHelper) getOrCreate(context, null, SyncAssistantHelper.class);
    }

    @Override
    public boolean onStart() {
        boolean success = true;
        for (Update update : UpdatesManager.getManager().getAll()) {
            if (update.syncState != 1) {
                continue;
            }
            // A refused update keeps state 1, so the next run tries it again, and the loop goes on
            // with the rest.
            if (ExchangeCenter.addUpdate(update, new Gson().toJson(PinBuilder.buildDynamicMsg(mContext, update))).isSuccess()) {
                update.syncState = 2;
                UpdatesManager.getManager().save(update);
            } else {
                success = false;
            }
        }
        return success;
    }
}
