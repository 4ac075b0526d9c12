/*
 * Builds QR code bitmaps with ZXing's QRCodeWriter and starts scans through IntentIntegrator,
 * using CustomCaptureActivity as the default scanning screen. The scan result comes back to the
 * calling activity's onActivityResult with request code REQUEST_QR, and RESULT_CONTENTS names the
 * intent extra that holds the decoded text.
 */
package com.normezo.watch.qr;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QRUtil {
  public static final String RESULT_CONTENTS = "SCAN_RESULT";
  public static final int REQUEST_QR = IntentIntegrator.REQUEST_CODE;

  @Nullable
  public static Bitmap createQRCodeBitmap(String text, int width, int height) {
    // Defaults: UTF-8 text, error correction level H, a margin of 2 modules, and black on white.
    return createQRCodeBitmap(text, width, height, "UTF-8", "H", "2", Color.BLACK, Color.WHITE);
  }

  /**
   * Returns null for empty text, a negative width or height, or a WriterException from the
   * encoder.
   */
  @Nullable
  public static Bitmap createQRCodeBitmap(String text, int widthPix, int heightPix, @Nullable String characterSet, @Nullable String errorCorrectionLevel, @Nullable String margin, @ColorInt int foregroundColor, @ColorInt int backgroundColor) {
    // 获取二维码中的文字
    if (TextUtils.isEmpty(text)) {
      return null;
    }
    // 二维码图片的宽
    if (widthPix < 0) {
      return null;
    }
    // 二维码图片的高
    if (heightPix < 0) {
      return null;
    }
    try {
      // Hints passed as null or empty are left out, so the encoder's own defaults apply to them.
      Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
      // 以什么字符集生成二维码
      if (!TextUtils.isEmpty(characterSet)) {
        hints.put(EncodeHintType.CHARACTER_SET, characterSet);
      }
      // 以什么样的错误修正率来生成二维码
      if (!TextUtils.isEmpty(errorCorrectionLevel)) {
        hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
      }
      if (!TextUtils.isEmpty(margin)) {
        hints.put(EncodeHintType.MARGIN, margin);
      }
      // 生成二维码矩阵信息
      BitMatrix bitMatrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
      // 定义数组长度为矩阵高度*矩阵宽度，用于记录矩阵中像素信息
      int[] pixels = new int[widthPix * heightPix];

      // Row-major fill: pixel (x, y) goes to index y * widthPix + x, so (3, 2) in a 100-wide image
      // lands at 203, matching the stride given to setPixels.
      for (int y = 0; y < heightPix; y++) {
        for (int x = 0; x < widthPix; x++) {
          if (bitMatrix.get(x, y)) {
            pixels[y * widthPix + x] = foregroundColor;
          } else {
            pixels[y * widthPix + x] = backgroundColor;
          }
        }
      }
      Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
      bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
      return bitmap;
    } catch (WriterException e) {
      e.printStackTrace();
    }
    return null;
  }

  public static void startScan(@NonNull Activity activity) {
    startScan(activity, CustomCaptureActivity.class);
  }

  /**
   * initiateScan launches captureActivity for a result with REQUEST_QR, and the scan options
   * travel in the intent that IntentIntegrator builds.
   */
  public static void startScan(@NonNull Activity activity, Class<? extends Activity> captureActivity) {
    IntentIntegrator integrator = new IntentIntegrator(activity);
    integrator.setCaptureActivity(captureActivity);
    integrator.initiateScan();
  }
}
