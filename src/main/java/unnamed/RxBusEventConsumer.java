/*
 * RxJava consumer that passes every event it receives, of any type, together with its stored
 * context to AppInitService.handleSportEvent.
 */
package unnamed;

import android.content.Context;

import com.normezo.watch.companion.service.AppInitService;

import io.reactivex.functions.Consumer;

public class RxBusEventConsumer implements Consumer<Object> {
    private final Context context;

    public RxBusEventConsumer(Context context) {
        this.context = context;
    }

    @Override
    public void accept(Object event) {
        AppInitService.handleSportEvent(context, event);
    }
}
