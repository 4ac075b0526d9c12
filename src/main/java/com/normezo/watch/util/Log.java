/*
 * Logs through android.util.Log and, depending on the shared Settings, appends the same lines to a
 * file. Every entry point ends in print, which reads the level once and writes to logcat, the file
 * or both. Printer instances add the names of the methods that called them. Settings is one static
 * instance, changed through settings() and read on every call.
 */
package com.normezo.watch.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class Log {
    /**
     * The priorities equal the platform ones, so print can pass them straight to
     * android.util.Log.println and use them as letter indexes.
     */
    public static final int VERBOSE = android.util.Log.VERBOSE;
    public static final int DEBUG = android.util.Log.DEBUG;
    public static final int INFO = android.util.Log.INFO;
    public static final int WARN = android.util.Log.WARN;
    public static final int ERROR = android.util.Log.ERROR;

    public enum LogLevel {
        NONE, CONSOLE_ONLY, FILE_ONLY, FULL
    }

    private static final Settings SETTINGS = new Settings();

    private Log() {
    }

    public static Settings settings() {
        return SETTINGS;
    }

    public static boolean isLoggable(String tag, int level) {
        // Depends only on the level setting; tag and level are not looked at.
        return SETTINGS.logLevel != LogLevel.NONE;
    }

    public static void v(String tag, String msg) {
        print(VERBOSE, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        print(DEBUG, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        print(INFO, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        print(WARN, tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        print(WARN, tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        print(ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr, Object... args) {
        // The message is formatted only when arguments are given, so a message containing % with
        // no arguments is printed as it is.
        print(ERROR, tag, args == null || args.length == 0 ? msg : String.format(msg, args), tr);
    }

    public static void json(String tag, String msg, String json) {
        print(DEBUG, tag, msg + " " + json, null);
    }

    /** A printer whose lines carry the calling method, {@code methodCount} frames deep. */
    public static Printer t(int methodCount) {
        return new Printer(methodCount);
    }

    public static final class Printer {
        private final int methodCount;

        Printer(int methodCount) {
            this.methodCount = methodCount;
        }

        public void d(String tag, String msg) {
            print(DEBUG, tag, msg + caller(), null);
        }

        public void w(String tag, String msg) {
            print(WARN, tag, msg + caller(), null);
        }

        private String caller() {
            StackTraceElement[] trace = new Throwable().getStackTrace();
            StringBuilder sb = new StringBuilder();
            // Frame 0 is caller() and frame 1 the Printer method, so the trace starts at index 2;
            // methodCount 2 adds the two frames above the logging call.
            for (int i = 2; i < trace.length && i < 2 + methodCount; i++) {
                sb.append(" <- ").append(trace[i].getClassName()).append('.').append(trace[i].getMethodName());
            }
            return sb.toString();
        }
    }

    public static final class Settings {
        /**
         * Volatile, so a change made on one thread is seen by the next print on any thread.
         */
        private volatile LogLevel logLevel = LogLevel.CONSOLE_ONLY;
        /**
         * While this is null, nothing is written to a file at any level.
         */
        private volatile File logFile;

        public Settings setLogLevel(LogLevel level) {
            logLevel = level;
            return this;
        }

        public LogLevel getLogLevel() {
            return logLevel;
        }

        public Settings setLogFile(File file) {
            logFile = file;
            return this;
        }
    }

    private static void print(int priority, String tag, String msg, Throwable tr) {
        // The level is read once so that the console check and the file check agree.
        LogLevel level = SETTINGS.logLevel;
        if (level == LogLevel.FULL || level == LogLevel.CONSOLE_ONLY) {
            android.util.Log.println(priority, tag, tr == null ? msg : msg + '\n' + android.util.Log.getStackTraceString(tr));
        }
        File file = SETTINGS.logFile;
        if (file != null && (level == LogLevel.FULL || level == LogLevel.FILE_ONLY)) {
            // Locking on SETTINGS makes appends from several threads come one after another, so
            // lines do not mix.
            synchronized (SETTINGS) {
                // The file is opened in append mode for each line and closed by the try block; an
                // IOException drops that line.
                try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
                    out.println(new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                            + " " + "VDIWE".charAt(priority - VERBOSE) + "/" + tag + ": " + msg);
                    if (tr != null) {
                        tr.printStackTrace(out);
                    }
                } catch (IOException ignored) {
                }
            }
        }
    }
}
