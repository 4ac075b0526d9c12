/*
 * RxJava consumer that, on each timer tick, calls the service's initBindingAndServices with the
 * stored context and the tick value.
 */
package unnamed;

import android.content.Context;

import com.normezo.watch.companion.service.AppInitService;

import io.reactivex.functions.Consumer;

public class TimerConsumer implements Consumer<Long> {
    private final AppInitService service;
    private final Context context;

    public TimerConsumer(AppInitService service, Context context) {
        this.service = service;
        this.context = context;
    }

    @Override
    public void accept(Long tick) {
        service.initBindingAndServices(context, tick);
    }
}
