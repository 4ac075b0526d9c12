/*
 * Runs a QR scan end to end under Robolectric: a caller starts the scan through QRUtil, the
 * capture activity is brought up on a faked back camera and a hand-made texture surface, its
 * viewfinder drawing is checked, and then a made-up NV21 preview frame holding a QR code is handed
 * to the camera's preview callback. The activity must then finish with the decoded text as its
 * result. Preview start and decoding happen off the test's control flow, so waitFor pumps the main
 * looper between checks.
 */
package com.normezo.watch.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.TextureView;

import com.journeyapps.barcodescanner.BarcodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomCaptureActivityTest {

    /**
     * Polls for up to 60 seconds, idling the main looper and sleeping 10 ms each round, then
     * checks once more so that a timeout fails with the message what.
     */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** An NV21 camera frame: the code's QR image in the middle of a white picture. */
    private static byte[] frame(String text, int width, int height) {
        Bitmap code = QRUtil.createQRCodeBitmap(text, 300, 300);
        // NV21 is a full-size luma plane followed by interleaved chroma at a quarter size per
        // channel, so 640x480 needs 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 255);
        // Luma is 255 (white) and every chroma byte is 128, the neutral value, so the picture
        // carries no colour.
        java.util.Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        // Centres the 300x300 code, so the preview size must be at least 300 by 300 for both
        // offsets to stay non-negative.
        int left = (width - 300) / 2;
        int top = (height - 300) / 2;
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // Only the low byte (the blue channel) of each pixel is copied as luma, so the
                // code's picture is taken to be grey-scale.
                nv21[(top + y) * width + left + x] = (byte) (code.getPixel(x, y) & 0xff);
            }
        }
        return nv21;
    }

    @Test
    public void scanReturnsTheCodeToTheCaller() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        // Registers camera 0 as back-facing and rotated 90 degrees so the scanner has a camera to
        // open.
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Gives every media source a 200 ms length and no preparation delay, so any sound the
        // activity plays can be prepared under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        QRUtil.startScan(caller);
        Intent scan = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(CustomCaptureActivity.class.getName(), scan.getComponent().getClassName());

        // Only create and start at first, so the preview's TextureView exists and can get a
        // surface before resume opens the camera.
        ActivityController<CustomCaptureActivity> controller = Robolectric.buildActivity(CustomCaptureActivity.class, scan).create().start();
        CustomCaptureActivity capture = controller.get();
        BarcodeView preview = capture.barcodeView.getBarcodeView();
        controller.visible();
        shadowOf(Looper.getMainLooper()).idle();
        TextureView texture = (TextureView) preview.getChildAt(0);
        // Robolectric never gives the TextureView a surface, so one is set by hand; without it the
        // preview could not become active.
        texture.setSurfaceTexture(new SurfaceTexture(0));
        controller.resume().visible();
        waitFor("preview active", preview::isPreviewActive);

        CustomViewfinderView viewfinder = capture.findViewById(com.google.zxing.client.android.R.id.zxing_viewfinder_view);
        Bitmap screen = Bitmap.createBitmap(viewfinder.getWidth(), viewfinder.getHeight(), Bitmap.Config.ARGB_8888);
        viewfinder.draw(new Canvas(screen));
        int cx = preview.getFramingRect().centerX();
        int cy = preview.getFramingRect().centerY();
        // Outside the framing rect the viewfinder paints a mask with alpha 0xB8, while a point a
        // third of the rect's height below its centre, still inside the rect, stays fully
        // transparent.
        assertEquals(0xB8, Color.alpha(screen.getPixel(2, 2)));
        assertEquals(0, Color.alpha(screen.getPixel(cx, cy + preview.getFramingRect().height() / 3)));

        // The opened Camera is reached by reflection through the camera instance's cameraManager
        // field.
        Object manager = ReflectionHelpers.getField(preview.getCameraInstance(), "cameraManager");
        Camera camera = ReflectionHelpers.getField(manager, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame can only be delivered once the scanner has set a preview callback; invoking it
        // earlier would reach nothing.
        waitFor("frame requested", () -> ReflectionHelpers.getField(shadowOf(camera), "previewCallback") != null);
        shadowOf(camera).invokePreviewCallback(frame("HMW-BIND:00:11:22:33:44:55", size.width, size.height));

        // Decoding runs asynchronously, so the test waits for the activity to finish before it
        // reads the result.
        waitFor("capture finished", capture::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        assertEquals("HMW-BIND:00:11:22:33:44:55", result.getStringExtra(QRUtil.RESULT_CONTENTS));
    }
}
