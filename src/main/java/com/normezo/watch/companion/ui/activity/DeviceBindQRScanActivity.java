/*
 * Reuses CustomCaptureActivity's scanning screen and adds no behaviour of its own.
 */
package com.normezo.watch.companion.ui.activity;

import com.normezo.watch.qr.CustomCaptureActivity;

public class DeviceBindQRScanActivity extends CustomCaptureActivity {
}
