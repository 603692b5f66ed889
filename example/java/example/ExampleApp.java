/*
 * Drives the SDK end to end in a Robolectric test. It registers one back-facing shadow camera,
 * starts an activity whose content is a ScanView, initialises the SDK with the key from the "key"
 * system property and prints the licence outcomes. It then scans each value of the "barcodes"
 * property by pushing synthetic NV21 frames that hold a QR code through the shadow camera's
 * preview callback. It repeats that with a composite config, then feeds one RGBA still image
 * straight to a ScanPlugin. Between steps, waitFor pumps the main looper so that posted work runs,
 * and print reports the results that the listeners gather into lists.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import io.anyline2.AnylineSdk;
import io.anyline2.ScanResult;
import io.anyline2.core.LicenseException;
import io.anyline2.image.AnylineImage;
import io.anyline2.plugin.ScanPlugin;
import io.anyline2.AssetUtil;
import io.anyline2.view.ScanView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An app that hosts the SDK, run under Robolectric:
 * mvn -B test -Dtest=ExampleApp -Dsurefire.failIfNoSpecifiedTests=false -Dkey=KEY -Dbarcodes=A,B
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    /**
     * Gives the SDK a real Activity and a ScanView built in onCreate, which the test reaches
     * through the scanView field.
     */
    public static class ScanActivity extends Activity {
        ScanView scanView;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            scanView = new ScanView(this);
            setContentView(scanView);
        }
    }

    @Test
    public void run() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // openCameraInBackground matches lenses by facing, so this entry at index 0 is what lets
        // the default BACK lens open under Robolectric.
        ShadowCamera.addCameraInfo(0, info);
        // setup() drives the lifecycle through onCreate, so scanView exists once get() returns.
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();

        try {
            // Licence failures are only printed, so the run goes on to the scans whatever the
            // outcome.
            AnylineSdk.init(System.getProperty("key", ""), activity);
        } catch (LicenseException e) {
            System.out.println("init refused: " + e.reason());
        }
        try {
            AnylineSdk.getExpiryDate();
        } catch (LicenseException e) {
            System.out.println("getExpiryDate: " + e.reason());
        }
        System.out.println("isInitialized: " + AnylineSdk.INSTANCE.isInitialized());

        // Values are split on commas, so the default gives two scans: HELLO, then WORLD.
        List<String> values = Arrays.asList(System.getProperty("barcodes", "HELLO,WORLD").split(","));
        ScanView scanView = activity.scanView;
        scanView.init("barcode_view_config.json");
        List<ScanResult> results = new ArrayList<>();
        // Each event adds one result, and this list is what the waits below poll.
        scanView.getScanViewPlugin().resultReceived = results::add;
        scanView.getScanViewPlugin().runSkippedReceived = skipped -> System.out.println("run skipped: " + skipped.optString("reason"));
        scanView.start();
        // A condition that is never true runs all 40 rounds of idling and 50 ms sleeps, about 2 s,
        // which gives start's posted work time to finish.
        waitFor(() -> false);
        for (String value : values) {
            // Clearing it makes the wait below stop on this value's result and not on an earlier
            // one.
            results.clear();
            deliver(scanView, value);
            waitFor(() -> !results.isEmpty());
            results.forEach(ExampleApp::print);
        }
        // A null value delivers an all-grey frame with no code in it, followed by a full wait.
        deliver(scanView, null);
        waitFor(() -> false);
        scanView.stop();

        // Re-initialises the same view with another config; its plugin reports a list per event
        // through resultsReceived, hence addAll.
        scanView.init("composite_view_config.json");
        List<ScanResult> compositeResults = new ArrayList<>();
        scanView.getScanViewPlugin().resultsReceived = compositeResults::addAll;
        scanView.start();
        waitFor(() -> false);
        deliver(scanView, values.get(0));
        waitFor(() -> !compositeResults.isEmpty());
        compositeResults.forEach(ExampleApp::print);
        scanView.stop();

        // A plugin with no view and no camera; images reach it only through processImage.
        ScanPlugin plugin = new ScanPlugin(AssetUtil.getAnylineAssetsJson(activity, "barcode_view_config.json"));
        List<ScanResult> stillResults = new ArrayList<>();
        plugin.resultReceived = stillResults::add;
        plugin.start();
        int side = 600;
        // Four bytes per pixel: 600 × 600 × 4 = 1,440,000 bytes.
        byte[] rgba = new byte[side * side * 4];
        BitMatrix matrix = qr(values.get(values.size() - 1), side);
        for (int i = 0; i < side * side; i++) {
            // Pixel i sits at column i % side and row i / side, so i = 601 is x = 1, y = 1. Dark
            // modules become 0 and light ones 255, copied into R, G and B, with alpha fully
            // opaque.
            byte grey = (byte) (matrix.get(i % side, i / side) ? 0 : 255);
            rgba[i * 4] = rgba[i * 4 + 1] = rgba[i * 4 + 2] = grey;
            rgba[i * 4 + 3] = (byte) 255;
        }
        plugin.processImage(new AnylineImage(rgba, side, side));
        waitFor(() -> !stillResults.isEmpty());
        stillResults.forEach(ExampleApp::print);
        plugin.stop();

        System.out.println("cached events: " + AnylineSdk.exportCachedEvents());
    }

    private static void print(ScanResult result) {
        System.out.println("result of " + result.getPluginId() + ": " + result.getPluginResult().getBarcodeResult().getValue()
                + ", cutout " + result.getCutoutImage().getWidth() + "x" + result.getCutoutImage().getHeight());
    }

    private static BitMatrix qr(String value, int side) throws WriterException {
        return new QRCodeWriter().encode(value, BarcodeFormat.QR_CODE, side, side);
    }

    /** The shadow camera delivers a grey NV21 frame, with a QR code of the value in its middle. */
    private static void deliver(ScanView scanView, String value) throws WriterException {
        int width = scanView.getCameraView().getFrameWidth();
        int height = scanView.getCameraView().getFrameHeight();
        // NV21 is a full Y plane followed by interleaved chroma at a quarter of the resolution; a
        // 1280×720 frame takes 921,600 + 460,800 = 1,382,400 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // 128 in Y is mid grey, and 128 in the chroma bytes means no colour.
        Arrays.fill(nv21, (byte) 128);
        if (value != null) {
            // The code is a third of the shorter side; for 720 rows that is 240 pixels.
            int side = Math.min(width, height) / 3;
            BitMatrix matrix = qr(value, side);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    // Writes the Y plane only, centred: for 1280×720 with side 240 the code's
                    // top-left corner lands at column 520, row 240.
                    nv21[(height / 2 - side / 2 + y) * width + width / 2 - side / 2 + x] = (byte) (matrix.get(x, y) ? 0 : 255);
                }
            }
        }
        // Reads the camera view's private camera field to reach its Robolectric shadow, which
        // calls the registered preview callback, CameraView.onPreviewFrame, with this buffer.
        Camera camera = ReflectionHelpers.getField(scanView.getCameraView(), "camera");
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    /**
     * Polls at most 40 times, each round idling the main looper and then sleeping 50 ms, so a wait
     * lasts about 2 s at most; the last idle runs work posted during the final sleep.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
