/*
 * An RxJava Consumer that passes each Boolean result it receives to AppInitService.markSynced,
 * together with the one Update given at construction.
 */
package unnamed;

import com.normezo.assistant.model.bean.Update;
import com.normezo.watch.companion.service.AppInitService;

import io.reactivex.functions.Consumer;

public class UpdateSyncConsumer implements Consumer<Boolean> {
    private final Update update;

    public UpdateSyncConsumer(Update update) {
        this.update = update;
    }

    @Override
    public void accept(Boolean isSuccess) {
        AppInitService.markSynced(update, isSuccess);
    }
}
