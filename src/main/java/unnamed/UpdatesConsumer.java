/*
 * An RxJava Consumer bound to one Context that hands every Update it receives, together with that
 * context, to AppInitService.postUpdateRefresh.
 */
package unnamed;

import android.content.Context;

import com.normezo.assistant.model.bean.Update;
import com.normezo.watch.companion.service.AppInitService;

import io.reactivex.functions.Consumer;

public class UpdatesConsumer implements Consumer<Update> {
    private final Context context;

    public UpdatesConsumer(Context context) {
        this.context = context;
    }

    @Override
    public void accept(Update update) {
        AppInitService.postUpdateRefresh(context, update);
    }
}
