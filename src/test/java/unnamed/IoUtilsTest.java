/*
 * Checks IoUtils helpers. readToString must read a whole Reader and close it. closeQuietly must
 * ignore null and IOException but let a RuntimeException through. deleteRecursively must empty a
 * folder without removing it, and throw for a folder it cannot list. Files go in a TemporaryFolder
 * that JUnit removes after each test.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IoUtilsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void readsAReaderToTheEndAndClosesIt() throws Exception {
        // A long input, so the check fails if readToString returns after only part of it.
        char[] chars = new char[2500];
        Arrays.fill(chars, 'x');
        // A one-element array lets the anonymous subclass set the flag, which a local boolean
        // would not allow.
        final boolean[] closed = {false};
        StringReader reader = new StringReader(new String(chars)) {
            @Override
            public void close() {
                closed[0] = true;
                super.close();
            }
        };
        assertEquals(new String(chars), IoUtils.readToString(reader));
        assertTrue(closed[0]);
    }

    @Test
    public void closeQuietlySwallowsCheckedExceptionsOnly() {
        // null must be accepted without an exception.
        IoUtils.closeQuietly(null);
        IoUtils.closeQuietly(() -> {
            throw new IOException("ignored");
        });
        Closeable broken = () -> {
            throw new IllegalStateException("rethrown");
        };
        try {
            IoUtils.closeQuietly(broken);
            // Reached only if closeQuietly swallowed the runtime exception. The AssertionError is
            // not caught by the IllegalStateException handler below.
            throw new AssertionError("RuntimeException swallowed");
        } catch (IllegalStateException expected) {
            assertEquals("rethrown", expected.getMessage());
        }
    }

    @Test
    public void deleteRecursivelyEmptiesTheFolderButKeepsIt() throws Exception {
        File dir = temp.newFolder("cache");
        File sub = new File(dir, "sub");
        assertTrue(sub.mkdir());
        // One file sits in a subfolder and one at the top, so the delete must recurse and also
        // remove the emptied subfolder.
        new FileWriter(new File(sub, "a.txt")).append("a").close();
        new FileWriter(new File(dir, "b.txt")).append("b").close();

        IoUtils.deleteRecursively(dir);

        assertTrue(dir.isDirectory());
        assertArrayEquals(new String[0], dir.list());
    }

    /**
     * The test method declares no checked exception, so deleteRecursively throws this IOException
     * without declaring it.
     */
    @Test(expected = IOException.class)
    public void deleteRecursivelyThrowsForAnUnreadableFolder() {
        IoUtils.deleteRecursively(new File(temp.getRoot(), "missing"));
    }
}
