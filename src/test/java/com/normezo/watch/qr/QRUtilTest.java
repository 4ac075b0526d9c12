/*
 * Checks that QRUtil.createQRCodeBitmap makes a bitmap of the asked size that ZXing's reader
 * decodes back to the same text, and that it returns null for empty text or a negative width or
 * height.
 */
package com.normezo.watch.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QRUtilTest {

    /**
     * Copies the bitmap's ARGB pixels into a luminance source and binarizes it, so the bitmap is
     * decoded by ZXing without going through QRUtil.
     */
    static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    @Test
    public void createdBitmapDecodesBackToTheText() throws Exception {
        // Mixes ASCII and CJK characters, so the round trip also shows the text's encoding is
        // kept.
        String text = "watch:HM-0042 配对";
        Bitmap bitmap = QRUtil.createQRCodeBitmap(text, 240, 240);
        assertEquals(240, bitmap.getWidth());
        assertEquals(text, decode(bitmap));
    }

    @Test
    public void emptyTextOrNegativeSizeGivesNull() {
        assertNull(QRUtil.createQRCodeBitmap("", 100, 100));
        assertNull(QRUtil.createQRCodeBitmap("x", -1, 100));
        assertNull(QRUtil.createQRCodeBitmap("x", 100, -1));
    }
}
