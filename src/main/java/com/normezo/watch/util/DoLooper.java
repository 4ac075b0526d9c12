/*
 * Polls a caller-supplied check on the calling thread, sleeping between checks, until it reports
 * finish or the time runs out. Once finish is set, the Result's success is returned; otherwise the
 * result is false.
 */
package com.normezo.watch.util;

public class DoLooper {

    private static final int DEFAULT_SLEEP_COUNT = 20;

    public interface Function<R> {
        R apply();
    }

    public static boolean doLoop(Function<Result> listener, int timeout) {
        // Splits the timeout into 20 checks, e.g. 10 s gives a 500 ms interval and at most 20
        // calls.
        return doLoop(listener, timeout * 1000 / DEFAULT_SLEEP_COUNT, timeout);
    }

    public static boolean doLoop(Function<Result> listener, int checkInterval, int timeout) {
        Log.t(3).d("Looper", "Timeout Remain : " + timeout + "s, CheckInterval : " + checkInterval + "ms");
        Result result;
        // timeout is in seconds and checkInterval in milliseconds; remain counts the time left in
        // ms.
        for (long remain = timeout * 1000; remain > 0; remain -= checkInterval) {
            try {
                float seconds = ((float) remain) / 1000.0f;
                try {
                    result = listener.apply();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A throwing check counts as not finished, since a new Result has both flags
                    // false, so polling goes on.
                    result = new Result();
                }
                if (result.finish) {
                    Log.t(3).d("Looper", "Timeout Remain : " + seconds + "s" + "(" + (((float) timeout) - seconds) + "s), Success : " + result.success);
                    return result.success;
                }
                Log.v("Looper", "Timeout Remain : " + seconds + "s");
                Thread.sleep(checkInterval);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag so callers can see it, then stops polling.
                Thread.currentThread().interrupt();
                break;
            }
        }
        // A timeout or an interrupt returns false, the same as a finished but failed result.
        Log.t(3).w("Looper", "Timeout!!");
        return false;
    }

    public static class Result {

        public boolean finish;
        public boolean success;

        @Override
        public String toString() {
            return "<Finish : " + this.finish + ", Success : " + this.success + ">";
        }
    }
}
