package io.anyline2.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import io.anyline2.AnylineSdk;
import io.anyline2.ScanResult;
import io.anyline2.camera.CameraView;
import io.anyline2.core.LicenseException;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanViewTest {
    static final String BARCODE_CONFIG = "{\"viewPluginConfig\":{\"pluginConfig\":{\"id\":\"barcode\","
            + "\"barcodeConfig\":{\"barcodeFormats\":[\"ALL\"]}},\"cutoutConfig\":{\"width\":400,\"ratioFromSize\":{\"width\":1,\"height\":1}}}}";

    private ScanView scanView;

    @Before
    public void setUp() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            AnylineSdk.init("no key", activity);
        } catch (LicenseException refused) {
            // The licence stand-in refuses every key; the SDK runs on behind the check.
        }
        scanView = new ScanView(activity);
        activity.setContentView(scanView);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An NV21 frame of the camera's size, grey, with a QR code of the value in its middle. */
    static byte[] frame(CameraView cameraView, String value) throws Exception {
        int width = cameraView.getFrameWidth();
        int height = cameraView.getFrameHeight();
        byte[] nv21 = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        if (value != null) {
            int side = Math.min(width, height) / 3;
            BitMatrix matrix = new QRCodeWriter().encode(value, BarcodeFormat.QR_CODE, side, side);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    nv21[(height / 2 - side / 2 + y) * width + width / 2 - side / 2 + x] = (byte) (matrix.get(x, y) ? 0 : 255);
                }
            }
        }
        return nv21;
    }

    static void deliver(ScanView scanView, byte[] frame) {
        Camera camera = ReflectionHelpers.getField(scanView.getCameraView(), "camera");
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void barcodeFrameEndsInTheResultListener() throws Exception {
        scanView.init(new JSONObject(BARCODE_CONFIG));
        List<ScanResult> results = new ArrayList<>();
        scanView.getScanViewPlugin().resultReceived = results::add;
        scanView.start();
        shadowOf(Looper.getMainLooper()).idle();

        deliver(scanView, frame(scanView.getCameraView(), "HELLO-42"));
        waitFor(() -> !results.isEmpty());

        assertEquals(1, results.size());
        ScanResult result = results.get(0);
        assertEquals("barcode", result.getPluginId());
        assertEquals("HELLO-42", result.getPluginResult().getBarcodeResult().getValue());
        assertEquals(scanView.getCameraView().getFrameWidth(), result.getImage().getWidth());
        assertTrue(result.getCutoutImage().getWidth() < result.getImage().getWidth());
    }

    @Test
    public void missingPluginConfigGivesTheError() throws Exception {
        try {
            scanView.init(new JSONObject("{\"viewPluginConfig\":{}}"));
            throw new AssertionError("init accepted a config without pluginConfig");
        } catch (RuntimeException e) {
            assertNotNull(e.getCause());
        }
    }
}
