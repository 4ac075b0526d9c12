/*
 * Checks where StorageUtil places log and data files, and how FilesUtil saves, copies, reads and
 * deletes them. The second test takes one directory through its whole life, so each step relies on
 * the files left by the step before. The last steps check that the helpers report failure instead
 * of throwing once the files are gone.
 */
package com.normezo.watch.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    @Test
    public void logFilesLieInAppStorage() {
        Context context = RuntimeEnvironment.getApplication();
        // false selects the internal files directory and true the external one. Both use the same
        // log file name.
        assertEquals(new File(context.getFilesDir(), "wear_companion.log"), StorageUtil.getLogFile(context, false));
        File external = StorageUtil.getLogFile(context, true);
        assertEquals(new File(context.getExternalFilesDir(null), "wear_companion.log"), external);
        // The external parent must exist as a directory after these calls, so the log file can be
        // opened without creating folders first.
        assertTrue(external.getParentFile().isDirectory());
        assertTrue(StorageUtil.getDeprecatedSportHealthLogFile().getPath().endsWith("/.springchannel"));
        // The uri maps the external files directory to the external_files path under the file
        // provider authority.
        assertEquals("content://com.normezo.watch.companion.fileprovider/external_files/wear_companion.log",
                StorageUtil.getFileUri(context, external).toString());
    }

    @Test
    public void filesAreSavedCopiedReadAndDeleted() {
        Context context = RuntimeEnvironment.getApplication();
        File dir = StorageUtil.getDataflowFile(context, "raw");
        dir.mkdirs();
        File a = new File(dir, "a.txt");
        File b = new File(dir, "b.txt");
        // The CRLF comes back as a plain newline and the trailing newline is dropped, so readSafe
        // is expected to return lines joined by \n.
        assertTrue(FilesUtil.saveSafe("one\r\ntwo\n".getBytes(StandardCharsets.UTF_8), a));
        assertTrue(FilesUtil.copySafe(a, b));
        assertEquals("one\ntwo", FilesUtil.readSafe(b));
        // An empty array is refused, and b keeps its old content, as the next read shows.
        assertFalse(FilesUtil.saveSafe(new byte[0], b));
        assertEquals("one\ntwo", FilesUtil.readSafe(b));

        // delete removes the directory together with its files. A second call on the missing
        // directory returns false.
        assertTrue(FilesUtil.delete(dir));
        assertFalse(dir.exists());
        assertFalse(FilesUtil.delete(dir));
        // Reading or copying a deleted file yields null or false rather than an exception.
        assertNull(FilesUtil.readSafe(a));
        assertFalse(FilesUtil.copySafe(a, b));
    }
}
