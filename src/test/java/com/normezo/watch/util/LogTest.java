/*
 * Checks that each Log.LogLevel sends an error line, with its exception, to the console (read
 * through ShadowLog) and to the log file. FULL should write to both, CONSOLE_ONLY and FILE_ONLY to
 * one each, and any other level to neither. tearDown restores console-only logging with no file
 * because Log.settings() is shared across tests.
 */
package com.normezo.watch.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LogTest {
    @After
    public void tearDown() {
        Log.settings().setLogLevel(Log.LogLevel.CONSOLE_ONLY).setLogFile(null);
    }

    @Test
    public void eachLevelWritesToConsoleAndFileAsItSays() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = StorageUtil.getLogFile(context, false);
        for (Log.LogLevel level : Log.LogLevel.values()) {
            ShadowLog.clear();
            // The log is cleared and the file deleted every round, so any text found can only come
            // from this level's call.
            file.delete();
            Log.settings().setLogLevel(level).setLogFile(file);
            // The message holds a literal % and gets an empty argument array, so the expected text
            // also shows that it passes through formatting unchanged.
            Log.e("LogTest", "line of " + level + " 100%", new IllegalStateException("boom"), new Object[0]);

            boolean console = ShadowLog.getLogsForTag("LogTest").stream()
                    .anyMatch(l -> l.msg.startsWith("line of " + level + " 100%") && l.msg.contains("boom"));
            String text = file.exists() ? FilesUtil.read(file) : "";
            boolean toConsole = level == Log.LogLevel.FULL || level == Log.LogLevel.CONSOLE_ONLY;
            boolean toFile = level == Log.LogLevel.FULL || level == Log.LogLevel.FILE_ONLY;
            assertEquals(level.toString(), toConsole, console);
            assertEquals(level.toString(), toFile, text.contains("E/LogTest: line of " + level + " 100%"));
            assertEquals(level.toString(), toFile, text.contains("IllegalStateException: boom"));
        }
        // The log file is expected under the app's files directory with the fixed name
        // wear_companion.log.
        assertTrue(file.getPath().endsWith("files/wear_companion.log"));
    }
}
