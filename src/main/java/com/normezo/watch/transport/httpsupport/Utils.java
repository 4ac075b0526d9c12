/*
 * Reads whole files, or GZIP-compressed byte arrays, into memory. readAll does the copying for
 * both. Any IOException becomes a null result instead of propagating.
 */
package com.normezo.watch.transport.httpsupport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

public class Utils {

    public static String readFileToString(String path) {
        try (InputStream in = new FileInputStream(new File(path))) {
            // The bytes are decoded as UTF-8 whatever the file's actual encoding.
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static class BytesZipUtil {

        public static byte[] unGZip(byte[] data) {
            // Null input gives null, and so does data that fails to decompress as GZIP.
            if (data == null) return null;
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
                return readAll(in);
            } catch (IOException e) {
                return null;
            }
        }

    }
}
