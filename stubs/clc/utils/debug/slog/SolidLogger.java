// Stand-in for clc.utils (debug logger library, not served): writes the lines to the log.
package clc.utils.debug.slog;

import com.normezo.watch.util.Log;

public class SolidLogger {
    private static final SolidLogger INSTANCE = new SolidLogger();

    public static SolidLogger getInstance() {
        return INSTANCE;
    }

    public void with(String tag, String msg) {
        Log.d(tag, msg);
    }

    public void with2(String tag, String msg) {
        Log.d(tag, msg);
    }
}
