/*
 * Wraps saving one Update as an RxJava source: on subscribe it hands the context, the update and
 * the emitter to AppInitService.emitAddUpdate, then completes the stream.
 */
package unnamed;

import android.content.Context;

import com.normezo.assistant.model.bean.Update;
import com.normezo.watch.companion.service.AppInitService;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class UpdateSaveSubscribe implements ObservableOnSubscribe<Boolean> {
    private final Context context;
    private final Update update;

    public UpdateSaveSubscribe(Context context, Update update) {
        this.context = context;
        this.update = update;
    }

    @Override
    public void subscribe(ObservableEmitter<Boolean> emitter) {
        AppInitService.emitAddUpdate(context, update, emitter);
        // Completion follows the call at once, so anything emitAddUpdate emits after it returns is
        // dropped by the emitter.
        emitter.onComplete();
    }
}
