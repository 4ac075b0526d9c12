/*
 * Stand-in for Google Play services' TaskCompletionSource: settles once, with a result or an exception.
 */
package com.google.android.gms.tasks;

public class TaskCompletionSource<T> {
    private boolean complete;
    private T result;
    private Exception exception;

    public void setResult(T result) {
        settle();
        this.result = result;
    }

    public void setException(Exception exception) {
        settle();
        this.exception = exception;
    }

    private void settle() {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        complete = true;
    }

    public boolean isComplete() {
        return complete;
    }

    /**
     * Gives null when unsettled or failed; Play services' Task.getResult throws instead.
     */
    public T getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
