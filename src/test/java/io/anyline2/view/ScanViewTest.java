/*
 * Robolectric tests that run ScanView from config to result. A shadow back camera receives NV21
 * frames with a QR code drawn in their middle, and each test idles the main looper so the view's
 * posted work runs. The static helpers frame, deliver, scan and waitFor are shared with other test
 * classes, and waitFor is how they wait for work done off the main thread. The tests cover project
 * configs from a local ReportingServer, rect and animated feedback, vibration and blink, flash
 * modes, UI feedback elements and presets, and the three composite processing modes.
 */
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
import io.anyline2.legacy.trainer.ProjectContext;
import io.anyline2.reporting.NetworkImplementation;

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
import java.util.concurrent.ExecutionException;

import stubs.reporting.ReportingServer;

@RunWith(RobolectricTestRunner.class)
public class ScanViewTest {
    /**
     * Plugin id barcode, reading all formats, with a square cutout 400 wide. Tests edit copies of
     * this JSON. The composite helper renames the id by replacing "barcode" with its quotes, which
     * the key "barcodeConfig" does not contain.
     */
    static final String BARCODE_CONFIG = "{\"viewPluginConfig\":{\"pluginConfig\":{\"id\":\"barcode\","
            + "\"barcodeConfig\":{\"barcodeFormats\":[\"ALL\"]}},\"cutoutConfig\":{\"width\":400,\"ratioFromSize\":{\"width\":1,\"height\":1}}}}";

    private ScanView scanView;

    @Before
    public void setUp() {
        // Registers a back-facing camera 0, so the camera view has a camera to open.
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
        // Idling runs what attaching the view posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An NV21 frame of the camera's size, grey, with a QR code of the value in its middle. */
    static byte[] frame(CameraView cameraView, String value) throws Exception {
        int width = cameraView.getFrameWidth();
        int height = cameraView.getFrameHeight();
        // NV21 holds a full Y plane of width × height bytes, then interleaved chroma taking width
        // × height / 2 bytes, hence 3 / 2 in all. The value 128 gives a mid grey luma and neutral
        // chroma.
        byte[] nv21 = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        if (value != null) {
            // The code is a third of the shorter side and is written centred into the Y plane
            // only. For a 640 × 480 frame, side is 160 and the first row of the code starts at
            // byte (240 − 80) × 640 + 320 − 80 = 102640.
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
        // The camera view's Camera is a private field, so it is read by reflection; its shadow
        // then hands the frame to the preview callback.
        Camera camera = ReflectionHelpers.getField(scanView.getCameraView(), "camera");
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** Starts the view, shows it a QR code of the value and returns the results once there is one. */
    static List<ScanResult> scan(ScanView view, String value) throws Exception {
        List<ScanResult> results = new ArrayList<>();
        // The listener is set before start, so the first result is kept.
        view.getScanViewPlugin().resultReceived = results::add;
        view.start();
        // Idling runs the work that start posted before the frame goes in.
        shadowOf(Looper.getMainLooper()).idle();
        deliver(view, frame(view.getCameraView(), value));
        waitFor(() -> !results.isEmpty());
        return results;
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of idling and a 50 ms sleep, about five seconds. It returns quietly
        // on timeout, so callers assert afterwards.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last idle runs callbacks posted by the work that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void barcodeFrameEndsInTheResultListener() throws Exception {
        scanView.init(new JSONObject(BARCODE_CONFIG));
        List<ScanResult> results = scan(scanView, "HELLO-42");

        assertEquals(1, results.size());
        ScanResult result = results.get(0);
        assertEquals("barcode", result.getPluginId());
        assertEquals("HELLO-42", result.getPluginResult().getBarcodeResult().getValue());
        // The full image has the frame's width, while the cutout image taken from it is narrower.
        assertEquals(scanView.getCameraView().getFrameWidth(), result.getImage().getWidth());
        assertTrue(result.getCutoutImage().getWidth() < result.getImage().getWidth());
    }

    @Test
    public void projectContextLoadsTheServersConfigAndAnUnknownProjectIsAnError() throws Exception {
        ScanView view = new ScanView(scanView.getContext());
        java.io.File served = new java.io.File(scanView.getContext().getCacheDir(), "served");
        // The server answers v1/projects/<name>/config.json from this tree. The meter project's
        // viewConfig is BARCODE_CONFIG with a manual flash config added.
        java.io.File project = new java.io.File(served, "v1/projects/meter");
        project.mkdirs();
        java.nio.file.Files.write(new java.io.File(project, "config.json").toPath(),
                new JSONObject().put("viewConfig", new JSONObject(BARCODE_CONFIG).put("flashConfig", new JSONObject().put("mode", "manual"))).toString().getBytes("UTF-8"));
        java.io.File broken = new java.io.File(served, "v1/projects/broken");
        broken.mkdirs();
        // Here viewConfig is a JSON string rather than an object, so reading it as a view config
        // must fail.
        java.nio.file.Files.write(new java.io.File(broken, "config.json").toPath(), "{\"viewConfig\":\"not json\"}".getBytes("UTF-8"));
        ((Activity) scanView.getContext()).setContentView(view);
        try (ReportingServer server = new ReportingServer(served)) {
            System.setProperty(NetworkImplementation.BASE_URL_PROPERTY, server.getUrl());
            try {
                // A failed load comes out of init as an ExecutionException, and its cause's
                // message names the unknown project.
                view.init(new ProjectContext("unknown", "unknown", "production"), 5);
                throw new AssertionError("init accepted a project that the server does not know");
            } catch (ExecutionException e) {
                assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("unknown"));
            }
            try {
                view.init(new ProjectContext("broken", "broken", "production"), 5);
                throw new AssertionError("init accepted a view config that is no JSON");
            } catch (ExecutionException e) {
                assertTrue(e.getCause() instanceof org.json.JSONException);
            }
            // The valid project loads while the server is up. The scan below runs after the server
            // has closed and the property has been cleared.
            view.init(new ProjectContext("meter", "meter", "production"), 5);
        } finally {
            System.clearProperty(NetworkImplementation.BASE_URL_PROPERTY);
        }
        List<ScanResult> results = scan(view, "PROJECT");
        assertEquals("barcode", results.get(0).getPluginId());
        assertEquals("PROJECT", results.get(0).getPluginResult().getBarcodeResult().getValue());
    }

    @Test
    public void rectFeedbackOutlinesTheBarcodeWhereThePreviewShowsIt() throws Exception {
        JSONObject config = new JSONObject(BARCODE_CONFIG);
        // The rect style makes the view pass the feedback outline to the web view in a loaded URL,
        // with the points in brackets.
        config.getJSONObject("viewPluginConfig").put("scanFeedbackConfig", new JSONObject("{\"style\":\"rect\"}"));
        scanView.init(config);
        scanView.start();
        shadowOf(Looper.getMainLooper()).idle();
        AnylineWebView webView = ReflectionHelpers.getField(scanView, "webView");
        // Called directly, so the view acts as if the bundled page had finished loading.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/anyline/ui/index.html");
        List<ScanResult> results = new ArrayList<>();
        scanView.getScanViewPlugin().resultReceived = results::add;

        deliver(scanView, frame(scanView.getCameraView(), "OUTLINE"));
        waitFor(() -> !results.isEmpty());
        // The QR code lies in the middle of the frame, so its outline's centre is the view's.
        java.util.regex.Matcher point = java.util.regex.Pattern.compile("\\[([-\\d.]+),([-\\d.]+)\\]").matcher(shadowOf(webView).getLastLoadedUrl());
        // Each [x,y] in the last loaded URL is one corner, and the four corners are averaged to
        // compare with the view's centre, within 5 pixels.
        float x = 0, y = 0;
        int n = 0;
        for (; point.find(); n++) {
            x += Float.parseFloat(point.group(1));
            y += Float.parseFloat(point.group(2));
        }
        assertEquals(shadowOf(webView).getLastLoadedUrl(), 4, n);
        assertEquals(scanView.getWidth() / 2f, x / n, 5);
        assertEquals(scanView.getHeight() / 2f, y / n, 5);
    }

    @Test
    public void nativeBarcodeDetectionOfTheCameraDeliversTheFullFrame() throws Exception {
        // nativeBarcodeScanningFormats under options turns on native detection, and its result
        // carries the whole frame as the cutout image.
        scanView.init(new JSONObject(BARCODE_CONFIG).put("options", new JSONObject("{\"nativeBarcodeScanningFormats\":[\"QR_CODE\"]}")));
        List<ScanResult> results = scan(scanView, "NATIVE");
        assertTrue(scanView.isNativeBarcodeDetectionEnabled());
        assertEquals("NATIVE", results.get(0).getPluginResult().getBarcodeResult().getValue());
        assertEquals(scanView.getCameraView().getFrameWidth(), results.get(0).getCutoutImage().getWidth());
    }

    @Test
    public void animatedCutoutMasksTheViewAroundTheCutout() throws Exception {
        JSONObject config = new JSONObject(BARCODE_CONFIG);
        config.getJSONObject("viewPluginConfig").put("scanFeedbackConfig", new JSONObject("{\"style\":\"animated_rect\"}"));
        // outerColor and outerAlpha give a mask painted around the cutout.
        config.getJSONObject("viewPluginConfig").getJSONObject("cutoutConfig").put("outerColor", "000000").put("outerAlpha", 0.5);
        scanView.init(config);
        scanView.start();
        shadowOf(Looper.getMainLooper()).idle();
        AnylineFeedbackView feedback = null;
        // Searches the direct children for the feedback view; if several matched, the last one
        // would be kept.
        for (int i = 0; i < scanView.getChildCount(); i++) {
            if (scanView.getChildAt(i) instanceof AnylineFeedbackView) {
                feedback = (AnylineFeedbackView) scanView.getChildAt(i);
            }
        }
        assertNotNull(feedback);
        assertEquals(1, feedback.getCutoutList().size());
        List<String> drawn = new ArrayList<>();
        // The canvas records drawRect as the mask with its colour, and drawRoundRect as a clear
        // when the paint has an Xfermode or as a stroke otherwise. Other draw calls go to Canvas
        // itself.
        feedback.draw(new android.graphics.Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, android.graphics.Paint paint) {
                drawn.add("mask " + Integer.toHexString(paint.getColor()));
            }

            @Override
            public void drawRoundRect(android.graphics.RectF rect, float rx, float ry, android.graphics.Paint paint) {
                drawn.add((paint.getXfermode() != null ? "clear " : "stroke ") + rect.toShortString());
            }
        });
        android.graphics.Rect cutout = scanView.getScanViewPlugin().getFirstActiveScanViewPlugin().getCutoutRect().rectOnVisibleView;
        String rect = new android.graphics.RectF(cutout).toShortString();
        // Integer.toHexString drops leading zeros, so the expected colour string has seven digits.
        // The mask must be the first call drawn.
        assertEquals(drawn.toString(), "mask 1000000", drawn.get(0));
        // Both the cleared hole and the outline must match the cutout's rect on the visible view.
        assertTrue(drawn.toString(), drawn.contains("clear " + rect) && drawn.contains("stroke " + rect));

        // Once scanning stops, the ripple is not run again.
        CutoutFeedbackAnimation ripple = ReflectionHelpers.getField(scanView, "animationHelper");
        // A one-element array lets the anonymous listener count starts.
        int[] starts = {0};
        ripple.getAnimator().addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {
                starts[0]++;
            }
        });
        scanView.stop();
        // Three seconds of looper time would let the ripple start again had stop not ended it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(0, starts[0]);
    }

    @Test
    public void resultVibratesWithoutABeepAndBlinksOverTheWholeView() throws Exception {
        JSONObject config = new JSONObject(BARCODE_CONFIG);
        config.getJSONObject("viewPluginConfig").put("scanFeedbackConfig", new JSONObject("{\"vibrateOnResult\":true,\"blinkAnimationOnResult\":true}"));
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Lists VIBRATE among the app's requested permissions, which the vibration needs.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = new String[] {android.Manifest.permission.VIBRATE};
        scanView.init(config);
        scan(scanView, "BUZZ");
        assertTrue(shadowOf((android.os.Vibrator) app.getSystemService(android.content.Context.VIBRATOR_SERVICE)).isVibrating());
        android.view.View blink = ReflectionHelpers.getField(scanView, "blinkView");
        // The blink view must span the whole scan view.
        assertEquals(scanView.getWidth(), blink.getWidth());
        assertEquals(scanView.getHeight(), blink.getHeight());
    }

    @Test
    public void missingPluginConfigGivesTheError() throws Exception {
        // fallbackCameras set to [] leaves the preferred camera config with no fallback lens
        // facings.
        scanView.init(new JSONObject(BARCODE_CONFIG).put("cameraConfig", new JSONObject("{\"fallbackCameras\":[]}")));
        assertTrue(scanView.getCameraView().getPreferredCameraConfig().getFallbackLensFacings().isEmpty());
        try {
            // Without pluginConfig, init throws a RuntimeException that carries the underlying
            // failure as its cause.
            scanView.init(new JSONObject("{\"viewPluginConfig\":{}}"));
            throw new AssertionError("init accepted a config without pluginConfig");
        } catch (RuntimeException e) {
            assertNotNull(e.getCause());
        }
    }

    @Test
    public void autoFlashFollowsTheFrameBrightnessAndTheButtonStepsThroughModes() throws Exception {
        // A new view is built with auto flash and made the activity's content.
        ScanView view = new ScanView(scanView.getContext());
        view.init(new JSONObject(BARCODE_CONFIG).put("flashConfig", new JSONObject("{\"mode\":\"auto\"}")));
        ((Activity) scanView.getContext()).setContentView(view);
        Camera camera = ReflectionHelpers.getField(view.getCameraView(), "camera");
        Camera.Parameters parameters = camera.getParameters();
        // The shadow camera gets OFF and TORCH as its supported flash modes, so auto mode has a
        // torch to switch to.
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
        shadowOf(Looper.getMainLooper()).idle();
        FlashView flash = view.getFlashView();
        assertEquals(FlashView.State.AUTO, flash.getState());

        List<JSONObject> infos = new ArrayList<>();
        view.getScanViewPlugin().scanInfoReceived = infos::add;
        view.start();
        // A frame without a code whose Y plane, the first width × height bytes, is then set to 0.
        // This gives black luma, with chroma left at 128.
        byte[] dark = frame(view.getCameraView(), null);
        java.util.Arrays.fill(dark, 0, view.getCameraView().getFrameWidth() * view.getCameraView().getFrameHeight(), (byte) 0);
        for (int i = 1; i <= 3; i++) {
            deliver(view, dark);
            // A final copy of i, because the lambda may capture only effectively final locals.
            // Each dark frame goes in only after the previous one produced a scan info.
            final int count = i;
            waitFor(() -> infos.size() >= count);
        }
        assertEquals(BrightnessHelper.BrightnessFeedback.TOO_DARK, view.getBrightnessFeedBack());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

        // Each click on the first child moves the state from AUTO to OFF, ON and back to AUTO, and
        // the camera flash mode follows.
        flash.getChildAt(0).performClick();
        assertEquals(FlashView.State.OFF, flash.getState());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        flash.getChildAt(0).performClick();
        assertEquals(FlashView.State.ON, flash.getState());
        flash.getChildAt(0).performClick();
        assertEquals(FlashView.State.AUTO, flash.getState());
    }

    @Test
    public void uiFeedbackElementShowsOverTheCutoutAndATriggerChangesIt() throws Exception {
        JSONObject config = new JSONObject(BARCODE_CONFIG);
        // The run_skipped trigger named 1 is compared with the skipped run's code. So the text
        // changes only if the empty frame is skipped with code 1.
        config.getJSONObject("viewPluginConfig").put("uiFeedbackConfig", new JSONObject("{\"elements\":[{\"id\":\"hint\","
                + "\"contentType\":\"text\",\"overlay\":{\"anchor\":\"top_center\"},"
                + "\"defaultContent\":{\"contentValue\":\"Hold still\"},"
                + "\"triggers\":[{\"triggerType\":\"run_skipped\",\"name\":\"1\",\"content\":{\"contentValue\":\"No code here\"}}]}]}"));
        scanView.init(config);
        scanView.start();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.TextView hint = findText(scanView);
        assertEquals("Hold still", hint.getText().toString());
        assertEquals(android.view.View.VISIBLE, hint.getVisibility());

        // A frame without a QR code gives nothing to read, which produces the skipped run.
        deliver(scanView, frame(scanView.getCameraView(), null));
        waitFor(() -> "No code here".contentEquals(hint.getText()));
        assertEquals("No code here", hint.getText().toString());

        // A plugin that no view holds starts without overlays.
        io.anyline2.viewplugin.ScanViewPlugin alone = new io.anyline2.viewplugin.ScanViewPlugin(config, null);
        alone.start();
        assertTrue(alone.isStarted());
        alone.dispose();
    }

    @Test
    public void uiFeedbackPresetWithANestedPresetGivesEachElementOnceAndCentredTextKeepsItsSide() throws Exception {
        // Preset definitions are parsed with the SDK's own Moshi instance.
        com.squareup.moshi.JsonAdapter<io.anyline2.viewplugin.ar.config.UIFeedbackPresetDefinitionConfig> adapter = io.anyline2.di.config.JsonPojoProviderImpl.INSTANCE
                .getMoshi().adapter(io.anyline2.viewplugin.ar.config.UIFeedbackPresetDefinitionConfig.class);
        // The test adds its presets to the map that this provider returns, and the config then
        // refers to them by name.
        java.util.Map<String, io.anyline2.viewplugin.ar.config.UIFeedbackPresetDefinitionConfig> presets =
                io.anyline2.di.uifeedback.UIFeedbackConfigPresetListProviderImpl.INSTANCE.provideUIFeedbackConfigCustomPresetMap();
        // %1$s puts the preset's name in both the element id and its text.
        String element = "{\"id\":\"%1$s\",\"contentType\":\"text\",\"overlay\":{\"anchor\":\"center_left\"},\"defaultContent\":{\"contentValue\":\"%1$s\"}}";
        presets.put("inner", adapter.fromJson("{\"name\":\"inner\",\"type\":\"preset\",\"attributes\":[],\"presetContent\":{\"elements\":["
                + String.format(element, "inner") + "]}}"));
        // outer holds its own element and a use of inner, so it should expand to two elements.
        presets.put("outer", adapter.fromJson("{\"name\":\"outer\",\"type\":\"preset\",\"attributes\":[],\"presetContent\":{\"elements\":["
                + String.format(element, "outer") + "],\"presets\":[{\"presetName\":\"inner\",\"presetAttributes\":[]}]}}"));
        JSONObject config = new JSONObject(BARCODE_CONFIG);
        config.getJSONObject("viewPluginConfig").put("uiFeedbackConfig", new JSONObject("{\"presets\":[{\"presetName\":\"outer\",\"presetAttributes\":[]}]}"));
        scanView.init(config);
        scanView.start();
        shadowOf(Looper.getMainLooper()).idle();

        android.view.ViewGroup overlay = ReflectionHelpers.getField(scanView, "overlayView");
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < overlay.getChildCount(); i++) {
            // The cast fails the test if any overlay child is not a TextView.
            android.widget.TextView text = (android.widget.TextView) overlay.getChildAt(i);
            texts.add(text.getText().toString());
            // Anchored on the left, the text keeps to the side towards the cutout.
            assertEquals(android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.END, text.getGravity());
        }
        java.util.Collections.sort(texts);
        // The sorted texts must be exactly inner and outer, so a duplicate from the nested preset
        // would make the list longer.
        assertEquals(java.util.Arrays.asList("inner", "outer"), texts);
    }

    @Test
    public void uiFeedbackElementAnchoredBelowTheCutoutIsCentredUnderItInACroppedPreview() throws Exception {
        // Changes the cutout to 720 wide with a 3 to 2 ratio.
        JSONObject config = new JSONObject(BARCODE_CONFIG.replace("\"width\":400,\"ratioFromSize\":{\"width\":1,\"height\":1}",
                "\"width\":720,\"ratioFromSize\":{\"width\":3,\"height\":2}"));
        config.getJSONObject("viewPluginConfig").put("uiFeedbackConfig", new JSONObject("{\"elements\":[{\"id\":\"hint\","
                + "\"contentType\":\"text\",\"overlay\":{\"anchor\":\"bottom_center\"},\"defaultContent\":{\"contentValue\":\"Hold still\"}}]}"));
        scanView.init(config);
        scanView.start();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View element = findText(scanView);
        // An empty frame goes in, and the wait lasts until the element has been laid out with a
        // width.
        deliver(scanView, frame(scanView.getCameraView(), null));
        waitFor(() -> element.getWidth() > 0);
        // The cutout is centred across the view; the preview behind it is cropped at the sides.
        assertEquals(scanView.getWidth() / 2f, element.getLeft() + element.getWidth() / 2f, 2f);
    }

    @Test
    public void unknownUiFeedbackPresetIsReportedAsAnError() throws Exception {
        JSONObject config = new JSONObject(BARCODE_CONFIG);
        config.getJSONObject("viewPluginConfig").put("uiFeedbackConfig", new JSONObject("{\"presets\":[{\"presetName\":\"no_such_preset\"}]}"));
        scanView.init(config);
        List<JSONObject> infos = new ArrayList<>();
        // The info listener is set before start, because the preset is resolved and reported then.
        scanView.getScanViewPlugin().uiFeedbackInfoReceived = infos::add;
        scanView.start();
        shadowOf(Looper.getMainLooper()).idle();
        // The reporter's JSON gives the level by its enum name, so an error appears as
        // "level":"Error".
        assertTrue(infos.get(0).toString(), infos.get(0).toString().contains("\"level\":\"Error\""));
        // No text element came from the unknown preset.
        assertTrue(findText(scanView) == null);
    }

    /** Sizes of the result lists that a composite of two barcode plugins reports, after each frame. */
    private List<Integer> compositeResults(String mode, int frames) throws Exception {
        // Both children are copies of BARCODE_CONFIG. Replacing the quoted id renames them first
        // and second, inside one composite of the given processing mode.
        String child = new JSONObject(BARCODE_CONFIG).toString();
        scanView.init(new JSONObject("{\"viewPluginCompositeConfig\":{\"id\":\"both\",\"processingMode\":\"" + mode
                + "\",\"viewPlugins\":[" + child.replace("\"barcode\"", "\"first\"") + "," + child.replace("\"barcode\"", "\"second\"") + "]}}"));
        List<Integer> sizes = new ArrayList<>();
        // Records only how many results each callback carries.
        scanView.getScanViewPlugin().resultsReceived = results -> sizes.add(results.size());
        scanView.start();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < frames; i++) {
            deliver(scanView, frame(scanView.getCameraView(), "CODE"));
            // A 300 ms sleep and an idle give each frame time to be processed before the next one.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitFor(() -> !sizes.isEmpty());
        return sizes;
    }

    @Test
    public void parallelCompositeReportsOnceBothPluginsHaveAResult() throws Exception {
        // In parallel mode, one frame reaches both plugins and the single callback carries both
        // results.
        assertEquals(2, (int) compositeResults("parallel", 1).get(0));
    }

    @Test
    public void parallelFirstScanCompositeReportsTheFirstResult() throws Exception {
        // parallelFirstScan reports as soon as one plugin has a result.
        assertEquals(1, (int) compositeResults("parallelFirstScan", 1).get(0));
    }

    @Test
    public void sequentialCompositeRunsOnePluginAfterTheOther() throws Exception {
        // Two frames, one per plugin, give a single callback that carries both results.
        List<Integer> sizes = compositeResults("sequential", 2);
        assertEquals(2, (int) sizes.get(0));
        assertEquals(1, sizes.size());
    }

    /**
     * Depth first, in child order. Buttons are skipped although they are TextViews, and the result
     * is null when none is found.
     */
    private static android.widget.TextView findText(android.view.ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            android.view.View child = group.getChildAt(i);
            if (child instanceof android.widget.TextView && !(child instanceof android.widget.Button)) {
                return (android.widget.TextView) child;
            }
            if (child instanceof android.view.ViewGroup) {
                android.widget.TextView found = findText((android.view.ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
