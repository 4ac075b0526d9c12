/*
 * Sends an error report when run: it looks up a logger for the context and errorType and hands it
 * the throwable, tag and message.
 */
package unnamed;

import android.content.Context;

public final class ErrorReportRunnable implements Runnable {
    public final Context context;
    public final int errorType;
    public final Throwable throwable;
    public final String tag;
    public final String message;

    public ErrorReportRunnable(Context context, int errorType, Throwable throwable, String tag, String message) {
        this.context = context;
        this.errorType = errorType;
        this.throwable = throwable;
        this.tag = tag;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            com.amap.api.mapcore.util.fn logger = com.amap.api.mapcore.util.fh.a(this.context, this.errorType);
            // When no logger exists for this errorType, the report is dropped without any output.
            if (logger != null) {
                logger.a(this.context, this.throwable, this.tag, this.message);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
