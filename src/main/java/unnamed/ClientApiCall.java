/*
 * Base for calls through a GoogleApiClient: a subclass decides how a failure Status becomes a
 * Result, and setFailedResult stores that Result for getResult.
 */
package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * A call made through a GoogleApiClient; a failure is turned into the call's result by
 * createFailedResult.
 */
public abstract class ClientApiCall<R extends Result> {
    protected final GoogleApiClient client;
    /**
     * Stays null until setFailedResult runs; each later call replaces the previous value.
     */
    private Result result;

    protected ClientApiCall(GoogleApiClient client) {
        this.client = client;
    }

    public abstract Result createFailedResult(Status status);

    public final void setFailedResult(Status status) {
        result = createFailedResult(status);
    }

    public Result getResult() {
        return result;
    }
}
