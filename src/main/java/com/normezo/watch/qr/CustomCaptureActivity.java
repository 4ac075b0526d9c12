/*
 * Full-screen QR scanning activity that inflates a layout holding a DecoratedBarcodeView and hands
 * that view to ZXing's CaptureManager. The manager reads scan options from the launching intent
 * and returns the decoded result. Each lifecycle callback forwards to the manager, so the camera
 * starts, pauses and shuts down along with the activity.
 */
package com.normezo.watch.qr;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class CustomCaptureActivity extends Activity {
  public CaptureManager captureManager;
  public DecoratedBarcodeView barcodeView;

  /**
   * A subclass can override this to supply another layout, but that layout must still contain a
   * view with id qr_barcode_view.
   */
  public int getContentViewLayout() {
    return R.layout.activity_qr_scan;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The content view must be set before findViewById; otherwise barcodeView is null and
    // CaptureManager gets no view.
    setContentView(getContentViewLayout());
    barcodeView = findViewById(R.id.qr_barcode_view);
    captureManager = new CaptureManager(this, barcodeView);
    // Applies options from the intent, for example those IntentIntegrator adds in
    // QRUtil.startScan, before decode() starts a single decode.
    captureManager.initializeFromIntent(getIntent(), savedInstanceState);
    captureManager.decode();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    captureManager.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The barcode view gets the key press first, and default handling runs only when it declines.
    return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
  }

  @Override
  public void onPause() {
    super.onPause();
    captureManager.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    // Passes the camera permission result on to the manager so it can react to it.
    captureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public void onResume() {
    super.onResume();
    captureManager.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    captureManager.onSaveInstanceState(outState);
  }
}
