/*
 * Stand-in for the native scan core (stubs/), a Robolectric shadow of
 * io.anyline2.core.scan_controllerJNI. Barcode plugins decode the frame inside the ROI with ZXing.
 * OCR, meter, ID, licence plate and tire have no engine here: each of their runs is skipped with a
 * reason that says so.
 */
package stubs.core;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import io.anyline2.core.PluginCallback;
import io.anyline2.core.PluginException;
import io.anyline2.core.ROI;
import io.anyline2.core.ScanController;
import io.anyline2.core.coreJNI;
import io.anyline2.core.scan_controllerJNI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Replaces the native methods of the SWIG-generated class with Java code, so the ROIs, controllers
 * and result boxes it creates live as Java objects in NativeHeap under counter-issued pointers
 * rather than in native memory, and any plugin type other than BARCODE is never scanned but
 * reported as a skipped run with code NO_ENGINE.
 */
@Implements(scan_controllerJNI.class)
public class ShadowScanControllerJNI {

    /** The run skipped codes: no barcode in the ROI, and a plugin type without an engine. */
    static final int NO_RESULT = 1;
    static final int NO_ENGINE = 2;

    /** The config key of each plugin with its plugin type and result type. */
    private static final Object[][] PLUGINS = {
            {"barcodeConfig", ScanController.PluginType.BARCODE, ScanController.ResultType.BARCODE},
            {"mrzConfig", ScanController.PluginType.ID, ScanController.ResultType.MRZ},
            {"universalIdConfig", ScanController.PluginType.ID, ScanController.ResultType.ID},
            {"japaneseLandingPermissionConfig", ScanController.PluginType.ID, ScanController.ResultType.JAPANESE_LANDING_PERMISSION},
            {"vehicleRegistrationCertificateConfig", ScanController.PluginType.ID, ScanController.ResultType.VEHICLE_REGISTRATION_CERTIFICATE},
            {"ocrConfig", ScanController.PluginType.OCR, ScanController.ResultType.OCR},
            {"containerConfig", ScanController.PluginType.OCR, ScanController.ResultType.CONTAINER},
            {"vinConfig", ScanController.PluginType.OCR, ScanController.ResultType.VIN},
            {"meterConfig", ScanController.PluginType.METER, ScanController.ResultType.METER},
            {"odometerConfig", ScanController.PluginType.METER, ScanController.ResultType.ODOMETER},
            {"licensePlateConfig", ScanController.PluginType.LICENSE_PLATE, ScanController.ResultType.LICENSE_PLATE},
            {"tinConfig", ScanController.PluginType.TIRE, ScanController.ResultType.TIN},
            {"tireSizeConfig", ScanController.PluginType.TIRE, ScanController.ResultType.TIRE_SIZE},
            {"commercialTireIdConfig", ScanController.PluginType.TIRE, ScanController.ResultType.COMMERCIAL_TIRE_ID},
            {"tireMakeConfig", ScanController.PluginType.TIRE, ScanController.ResultType.TIRE_MAKE},
    };

    static final class Controller {
        final JSONObject config;
        final Object[] plugin;
        final PluginCallback callback;
        final int[] roi = new int[4];
        String assetPath;
        String reportingValues;
        volatile boolean processing;

        Controller(JSONObject config, Object[] plugin, PluginCallback callback, String assetPath) {
            this.config = config;
            this.plugin = plugin;
            this.callback = callback;
            this.assetPath = assetPath;
        }
    }

    /** Throws PluginException for a config that is no JSON or names no known plugin. */
    private static Object[] plugin(String jsonConfig) {
        try {
            JSONObject config = new JSONObject(jsonConfig);
            for (Object[] plugin : PLUGINS) {
                if (config.has((String) plugin[0])) {
                    return plugin;
                }
            }
        } catch (JSONException e) {
            throw new PluginException("The plugin config is no JSON: " + e.getMessage());
        }
        throw new PluginException("The plugin config names no known plugin");
    }

    @Implementation
    protected static long new_ROI() {
        return NativeHeap.add(new int[4]);
    }

    @Implementation
    protected static void delete_ROI(long pointer) {
        NativeHeap.delete(pointer);
    }

    @Implementation
    protected static void ROI_x_set(long pointer, ROI roi, int value) {
        NativeHeap.<int[]>get(pointer)[0] = value;
    }

    @Implementation
    protected static int ROI_x_get(long pointer, ROI roi) {
        return NativeHeap.<int[]>get(pointer)[0];
    }

    @Implementation
    protected static void ROI_y_set(long pointer, ROI roi, int value) {
        NativeHeap.<int[]>get(pointer)[1] = value;
    }

    @Implementation
    protected static int ROI_y_get(long pointer, ROI roi) {
        return NativeHeap.<int[]>get(pointer)[1];
    }

    @Implementation
    protected static void ROI_width_set(long pointer, ROI roi, int value) {
        NativeHeap.<int[]>get(pointer)[2] = value;
    }

    @Implementation
    protected static int ROI_width_get(long pointer, ROI roi) {
        return NativeHeap.<int[]>get(pointer)[2];
    }

    @Implementation
    protected static void ROI_height_set(long pointer, ROI roi, int value) {
        NativeHeap.<int[]>get(pointer)[3] = value;
    }

    @Implementation
    protected static int ROI_height_get(long pointer, ROI roi) {
        return NativeHeap.<int[]>get(pointer)[3];
    }

    @Implementation
    protected static long new_ScanController__SWIG_0(String jsonConfig, String assetPath, String schemaPath, long callback, boolean checkSchema) {
        return new_ScanController__SWIG_1(jsonConfig, assetPath, schemaPath, callback);
    }

    @Implementation
    protected static long new_ScanController__SWIG_1(String jsonConfig, String assetPath, String schemaPath, long callback) {
        Object[] plugin = plugin(jsonConfig);
        try {
            return NativeHeap.add(new Controller(new JSONObject(jsonConfig), plugin, NativeHeap.get(callback), assetPath));
        } catch (JSONException e) {
            throw new PluginException(e.getMessage());
        }
    }

    @Implementation
    protected static void delete_ScanController(long pointer) {
        NativeHeap.delete(pointer);
    }

    @Implementation
    protected static int ScanController_getPluginTypeForJsonConfig(String jsonConfig) {
        return ((ScanController.PluginType) plugin(jsonConfig)[1]).swigValue();
    }

    @Implementation
    protected static void ScanController_setROI(long pointer, ScanController controller, long roiPointer, ROI roi) {
        System.arraycopy(NativeHeap.<int[]>get(roiPointer), 0, NativeHeap.<Controller>get(pointer).roi, 0, 4);
    }

    @Implementation
    protected static long ScanController_getROI(long pointer, ScanController controller) {
        return NativeHeap.add(NativeHeap.<Controller>get(pointer).roi.clone());
    }

    @Implementation
    protected static void ScanController_setAssetPath(long pointer, ScanController controller, String assetPath) {
        NativeHeap.<Controller>get(pointer).assetPath = assetPath;
    }

    @Implementation
    protected static void ScanController_addReportingValues(long pointer, ScanController controller, String reportingValues) {
        NativeHeap.<Controller>get(pointer).reportingValues = reportingValues;
    }

    @Implementation
    protected static boolean ScanController_isProcessing(long pointer, ScanController controller) {
        return NativeHeap.<Controller>get(pointer).processing;
    }

    @Implementation
    protected static String ScanController_getID(long pointer, ScanController controller) {
        return NativeHeap.<Controller>get(pointer).config.optString("id");
    }

    @Implementation
    protected static int ScanController_getPluginType(long pointer, ScanController controller) {
        return ((ScanController.PluginType) NativeHeap.<Controller>get(pointer).plugin[1]).swigValue();
    }

    @Implementation
    protected static int ScanController_getResultType(long pointer, ScanController controller) {
        return ((ScanController.ResultType) NativeHeap.<Controller>get(pointer).plugin[2]).swigValue();
    }

    /**
     * Reports the brightness inside the ROI, then the barcode found there as a visual feedback and
     * a result, or a skipped run.
     */
    @Implementation
    protected static void ScanController_process(long pointer, ScanController controller, long imagePointer, boolean runSynchronized) throws JSONException {
        Controller scan = NativeHeap.get(pointer);
        ShadowCoreJNI.Image image = NativeHeap.get(imagePointer);
        scan.processing = true;
        try {
            int imageWidth = (int) image.width;
            int imageHeight = (int) image.height;
            // An empty ROI stands for the whole frame.
            int left = Math.max(0, Math.min(scan.roi[0], imageWidth - 1));
            int top = Math.max(0, Math.min(scan.roi[1], imageHeight - 1));
            int width = scan.roi[2] > 0 ? Math.min(scan.roi[2], imageWidth - left) : imageWidth - left;
            int height = scan.roi[3] > 0 ? Math.min(scan.roi[3], imageHeight - top) : imageHeight - top;
            byte[] luminance = new byte[width * height];
            long sum = 0;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int i = ((top + y) * imageWidth + left + x) * 4;
                    int lum = ((image.rgba[i] & 0xff) * 299 + (image.rgba[i + 1] & 0xff) * 587 + (image.rgba[i + 2] & 0xff) * 114) / 1000;
                    luminance[y * width + x] = (byte) lum;
                    sum += lum;
                }
            }
            coreJNI.SwigDirector_PluginCallback_onInfo(scan.callback,
                    new JSONObject().put("name", "$brightness").put("value", sum / Math.max(1, luminance.length)).toString());
            if (scan.plugin[1] != ScanController.PluginType.BARCODE) {
                coreJNI.SwigDirector_PluginCallback_onRunSkipped(scan.callback, new JSONObject().put("code", NO_ENGINE)
                        .put("reason", "This core has no " + scan.plugin[1] + " engine").toString());
                return;
            }
            Result result;
            try {
                result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false))), hints(scan.config));
            } catch (NotFoundException e) {
                coreJNI.SwigDirector_PluginCallback_onRunSkipped(scan.callback, new JSONObject().put("code", NO_RESULT)
                        .put("reason", "No barcode found").toString());
                return;
            }
            int minX = width, minY = height, maxX = 0, maxY = 0;
            for (ResultPoint point : result.getResultPoints()) {
                minX = Math.min(minX, (int) point.getX());
                minY = Math.min(minY, (int) point.getY());
                maxX = Math.max(maxX, (int) point.getX());
                maxY = Math.max(maxY, (int) point.getY());
            }
            if (maxX >= minX && maxY >= minY) {
                coreJNI.SwigDirector_PluginCallback_onVisualFeedback(scan.callback, new JSONObject().put("rect",
                        rect(left + minX, top + minY, maxX - minX, maxY - minY)).toString());
            }
            JSONObject barcode = new JSONObject().put("value", result.getText()).put("format", result.getBarcodeFormat().name());
            coreJNI.SwigDirector_PluginCallback_onResult(scan.callback, imagePointer, new JSONObject()
                    .put("pluginID", scan.config.optString("id"))
                    .put("barcodeResult", barcode)
                    .put("cropRect", rect(left, top, width, height))
                    .put("blobKey", java.util.UUID.randomUUID().toString())
                    .toString());
        } finally {
            scan.processing = false;
        }
    }

    private static JSONObject rect(int x, int y, int width, int height) throws JSONException {
        return new JSONObject().put("x", x).put("y", y).put("width", width).put("height", height);
    }

    /** Limits the decoding to the config's barcodeFormats; "ALL" or none decodes every format. */
    private static Map<DecodeHintType, Object> hints(JSONObject config) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        JSONArray names = config.optJSONObject("barcodeConfig").optJSONArray("barcodeFormats");
        List<com.google.zxing.BarcodeFormat> formats = new ArrayList<>();
        for (int i = 0; names != null && i < names.length(); i++) {
            if (!"ALL".equals(names.optString(i))) {
                formats.add(com.google.zxing.BarcodeFormat.valueOf(names.optString(i)));
            }
        }
        if (!formats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
        return hints;
    }
}
