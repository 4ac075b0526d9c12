/*
 * Base for client calls whose result is a plain Status; a failure is reported by returning the
 * failing Status itself as the result.
 */
package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public abstract class StatusOperation extends ClientApiCall<Status> {
    public StatusOperation(GoogleApiClient client) {
        super(client);
    }

    public Result createFailedResult(Status status) {
        return status;
    }
}
