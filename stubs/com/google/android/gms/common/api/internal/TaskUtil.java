/*
 * Stand-in for Google Play services' TaskUtil.
 */
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class TaskUtil {
    private TaskUtil() {
    }

    public static void setResultOrApiException(Status status, TaskCompletionSource<Void> source) {
        if (status.isSuccess()) {
            source.setResult(null);
        } else {
            source.setException(new ApiException(status));
        }
    }
}
