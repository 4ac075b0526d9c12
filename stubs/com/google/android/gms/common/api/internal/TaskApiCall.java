/*
 * Stand-in for Google Play services' TaskApiCall: a call run against a client, settling a task.
 */
package com.google.android.gms.common.api.internal;

import android.os.RemoteException;

import com.google.android.gms.tasks.TaskCompletionSource;

public abstract class TaskApiCall<A, R> {
    protected abstract void doExecute(A client, TaskCompletionSource<R> completionSource) throws RemoteException;
}
