/*
 * RxJava consumer that logs, under the helper's tag, whether an asynchronous sync finished
 * successfully.
 */
package unnamed;

import com.normezo.watch.companion.sync.BaseSyncHelper;
import com.normezo.watch.util.Log;

import io.reactivex.functions.Consumer;

public class StartAsyncConsumer implements Consumer<Boolean> {
    public final BaseSyncHelper helper;

    public StartAsyncConsumer(BaseSyncHelper helper) {
        this.helper = helper;
    }

    @Override
    public void accept(Boolean success) {
        // Only logs; the result is not stored or acted on.
        Log.i(helper.tag(), "Sync Async Finish, Success : " + success);
    }
}
