/*
 * Stand-in for AndroidX ExifInterface (androidx.exifinterface:exifinterface, not served here), the
 * one class Glide 4.12 reads an image's orientation through: what Glide calls, answered by the
 * platform's android.media.ExifInterface.
 */
package androidx.exifinterface.media;

import java.io.IOException;
import java.io.InputStream;

public class ExifInterface {
    public static final String TAG_ORIENTATION = "Orientation";

    private final android.media.ExifInterface exif;

    /**
     * The platform constructor that takes a stream needs API 24, while AndroidX's class does not.
     */
    public ExifInterface(InputStream in) throws IOException {
        exif = new android.media.ExifInterface(in);
    }

    public int getAttributeInt(String tag, int defaultValue) {
        return exif.getAttributeInt(tag, defaultValue);
    }
}
