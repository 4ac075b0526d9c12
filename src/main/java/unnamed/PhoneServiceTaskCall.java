/*
 * Base for phone-auth API calls that complete a Task of Void: doExecute keeps the completion
 * source, then the subclass runs its request in executeOnService against the client's service.
 */
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.internal.auth_api_phone.zze;
import com.google.android.gms.internal.auth_api_phone.zzi;
import com.google.android.gms.tasks.TaskCompletionSource;

public abstract class PhoneServiceTaskCall extends TaskApiCall<zzi, Void> {
    public TaskCompletionSource<Void> completionSource;

    public PhoneServiceTaskCall() {
    }

    public PhoneServiceTaskCall(TaskCallMarker marker) {
        this();
    }

    public abstract void executeOnService(zze service);

    @Override
    public void doExecute(zzi client, TaskCompletionSource<Void> completionSource) {
        // Stored before executeOnService so that results arriving during or after that call can
        // reach the task through setFailure.
        this.completionSource = completionSource;
        executeOnService((zze) client.getService());
    }

    public final void setFailure(Status status) {
        // TaskUtil gives the task a null result when the status is successful and otherwise fails
        // it with an ApiException.
        TaskUtil.setResultOrApiException(status, this.completionSource);
    }
}
