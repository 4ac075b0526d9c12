/*
 * An immutable outcome holding one success flag, set at construction and read through isSuccess.
 */
package com.normezo.watch.dataflow.exchange;

public class ActionResult {
    private final boolean success;

    public ActionResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
