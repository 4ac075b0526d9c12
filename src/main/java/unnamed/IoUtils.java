package unnamed;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.Charset;

import lombok.SneakyThrows;

public final class IoUtils {

  public static final Charset US_ASCII = Charset.forName("US-ASCII");
  public static final Charset UTF_8 = Charset.forName("UTF-8");

  /**
   * Reads in 1024-char chunks until end of stream, and closes the reader even when a read throws.
   */
  public static String readToString(Reader reader) throws IOException {
    try {
      StringWriter writer = new StringWriter();
      char[] buffer = new char[1024];
      for (; ; ) {
        int bytesRead = reader.read(buffer);
        if (bytesRead == -1) break;
        writer.write(buffer, 0, bytesRead);
      }
      return writer.toString();
    } finally {
      reader.close();
    }
  }

  /**
   * Closes 'closeable', ignoring any checked exceptions. Does nothing if 'closeable' is null.
   */
  public static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (RuntimeException rethrown) {
        throw rethrown;
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Deletes the contents of {@code dir}. Throws an IOException if any file could not be deleted, or if {@code dir} is not
   * a readable directory.
   */
  @SneakyThrows
  public static void deleteRecursively(File dir) {
    // listFiles gives null when dir is not a directory or cannot be read.
    File[] files = dir.listFiles();
    if (files == null) {
      throw new IOException("not a readable directory: " + dir);
    }
    // Only the contents go; dir itself is kept. Subdirectories are emptied first because delete
    // fails on a non-empty directory.
    for (File file : files) {
      if (file.isDirectory()) {
        deleteRecursively(file);
      }
      // Stops at the first failure; entries already deleted stay deleted.
      if (!file.delete()) {
        throw new IOException("failed to delete file: " + file);
      }
    }
  }
}
