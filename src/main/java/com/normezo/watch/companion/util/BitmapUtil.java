/*
 * Turns a bitmap into Base64 bytes in one pass: it compresses into an in-memory stream, then
 * encodes the result.
 */
package com.normezo.watch.companion.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

    /**
     * The bitmap compressed in the given format and quality, Base64-encoded; null when it cannot
     * be compressed.
     */
    public static byte[] bitmapToBase64(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        // A null bitmap gives null rather than an exception.
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!bitmap.compress(format, quality, out)) {
            return null;
        }
        // NO_WRAP leaves out line breaks, so the output is a single line of Base64 characters.
        return Base64.encode(out.toByteArray(), Base64.NO_WRAP);
    }
}
