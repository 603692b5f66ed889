/*
 * Robolectric tests that drive ScanPlugin directly with still RGBA images built from QR codes.
 * setUp expects AnylineSdk.init to refuse the key with LicenseKeyInvalid, so each test runs with
 * the SDK uninitialized. started wraps a plugin config in the view plugin envelope and collects
 * results and skipped runs into two lists, which the tests poll with ScanViewTest.waitFor. The
 * tests cover the region of interest, the configured formats, plugins without an engine, cached
 * monitoring events and a corrected result sent to a local ReportingServer.
 */
package io.anyline2.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import io.anyline2.AnylineSdk;
import io.anyline2.ScanResult;
import io.anyline2.core.LicenseException;
import io.anyline2.core.PluginException;
import io.anyline2.core.license_error_codes;
import io.anyline2.image.AnylineImage;
import io.anyline2.model.ALRect;
import io.anyline2.reporting.NetworkImplementation;
import io.anyline2.view.ScanViewTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.reporting.ReportingServer;

@RunWith(RobolectricTestRunner.class)
public class ScanPluginTest {
    private final List<ScanResult> results = new ArrayList<>();
    private final List<JSONObject> skipped = new ArrayList<>();

    @Before
    public void setUp() {
        try {
            AnylineSdk.init("no key", RuntimeEnvironment.getApplication());
            // Reached only if init accepts the key, which fails the setup.
            fail("the licence stand-in accepted a key");
        } catch (LicenseException refused) {
            assertEquals(license_error_codes.LicenseKeyInvalid.swigValue(), refused.errorCode());
        }
    }

    private ScanPlugin started(String pluginConfig) throws Exception {
        // The listeners are set before start, so no early result or skip is missed.
        ScanPlugin plugin = new ScanPlugin(new JSONObject("{\"viewPluginConfig\":{\"pluginConfig\":" + pluginConfig + "}}"));
        plugin.resultReceived = results::add;
        plugin.runSkippedReceived = skipped::add;
        plugin.start();
        return plugin;
    }

    /** A white RGBA image with a QR code of the value in its top left quarter, or none for null. */
    private static AnylineImage image(String value) throws Exception {
        // 400 by 400 pixels at four bytes each, all set to 255, which gives opaque white.
        int side = 400;
        byte[] rgba = new byte[side * side * 4];
        java.util.Arrays.fill(rgba, (byte) 255);
        if (value != null) {
            BitMatrix matrix = new QRCodeWriter().encode(value, BarcodeFormat.QR_CODE, 200, 200);
            for (int y = 0; y < 200; y++) {
                for (int x = 0; x < 200; x++) {
                    byte grey = (byte) (matrix.get(x, y) ? 0 : 255);
                    // Row y and column x land at byte (y * 400 + x) * 4; for example, x=10 and y=2
                    // give 3240. Red, green and blue get the grey while alpha stays 255. Only rows
                    // and columns 0 to 199 are written, which is the top left quarter.
                    int i = (y * side + x) * 4;
                    rgba[i] = rgba[i + 1] = rgba[i + 2] = grey;
                }
            }
        }
        return new AnylineImage(rgba, side, side);
    }

    @Test
    public void licenceCheckRefusesAndTheSdkStaysUninitialized() throws Exception {
        // The refused init in setUp leaves the SDK uninitialized, so licence queries throw
        // LicenseNotInitialized.
        assertFalse(AnylineSdk.INSTANCE.isInitialized());
        try {
            AnylineSdk.getExpiryDate();
            fail();
        } catch (LicenseException e) {
            assertEquals(license_error_codes.LicenseNotInitialized.swigValue(), e.errorCode());
        }
        // With monitoring not initialized there are no cached events to export, and the call
        // returns null.
        assertNull(AnylineSdk.exportCachedEvents());
    }

    @Test
    public void cachedEventsAreZippedWhileMonitoringRuns() throws Exception {
        // Monitoring must be initialized before getEventsDir gives the folder whose files the
        // export zips.
        io.anyline2.MonitoringManager.INSTANCE.initialize(RuntimeEnvironment.getApplication());
        try {
            java.nio.file.Files.write(new java.io.File(io.anyline2.MonitoringManager.INSTANCE.getEventsDir(), "scan.json").toPath(), "{}".getBytes());
            try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(AnylineSdk.exportCachedEvents())) {
                // The single file written here must be the first entry of the zip.
                assertEquals("scan.json", zip.entries().nextElement().getName());
            }
        } finally {
            // Reset in finally, so later tests find monitoring off again.
            io.anyline2.MonitoringManager.INSTANCE.reset();
        }
    }

    @Test
    public void stillImageBarcodeIsReadInsideTheRoiOnly() throws Exception {
        ScanPlugin plugin = started("{\"id\":\"still\",\"barcodeConfig\":{\"barcodeFormats\":[\"QR_CODE\"]}}");
        // This region is the bottom right quarter of the 400 pixel image, away from the code.
        plugin.setRegionOfInterest(new ALRect(200, 200, 200, 200));
        assertEquals(200, plugin.getRegionOfInterest().x);
        plugin.processImage(image("OUTSIDE"));
        ScanViewTest.waitFor(() -> !skipped.isEmpty());
        // The skip gives its reason as the string under reason.
        assertEquals("No barcode found", skipped.get(0).getString("reason"));

        // Now the region covers the whole 200 pixel code, and the cutout image takes the region's
        // width of 250.
        plugin.setRegionOfInterest(new ALRect(0, 0, 250, 250));
        plugin.processImage(image("INSIDE"));
        ScanViewTest.waitFor(() -> !results.isEmpty());
        assertEquals("still", results.get(0).getPluginId());
        assertEquals("INSIDE", results.get(0).getPluginResult().getBarcodeResult().getValue());
        assertEquals(250, results.get(0).getCutoutImage().getWidth());
        plugin.dispose();
        // dispose also leaves the plugin stopped.
        assertFalse(plugin.isStarted());
    }

    @Test
    public void formatsOutsideTheConfigAreNotRead() throws Exception {
        // Only EAN_13 is allowed, so the QR code gives a skip and no result.
        ScanPlugin plugin = started("{\"id\":\"ean\",\"barcodeConfig\":{\"barcodeFormats\":[\"EAN_13\"]}}");
        plugin.processImage(image("QR"));
        ScanViewTest.waitFor(() -> !skipped.isEmpty());
        assertTrue(results.isEmpty());
    }

    @Test
    public void pluginsWithoutAnEngineSkipTheirRuns() throws Exception {
        // A meter config parses to the METER type, but with no engine each run is skipped, and the
        // reason names the type.
        ScanPlugin plugin = started("{\"id\":\"meter\",\"meterConfig\":{}}");
        assertEquals(io.anyline2.core.ScanController.PluginType.METER, plugin.getType());
        plugin.processImage(image("12345"));
        ScanViewTest.waitFor(() -> !skipped.isEmpty());
        assertTrue(skipped.get(0).getString("reason").contains("METER"));
        assertTrue(results.isEmpty());
    }

    @Test(expected = PluginException.class)
    public void unknownPluginIsRefused() throws Exception {
        // teleportConfig is not a known plugin config, so building or starting the plugin throws
        // PluginException.
        started("{\"id\":\"x\",\"teleportConfig\":{}}");
    }

    @Test
    public void correctedResultReachesTheReportingServer() throws Exception {
        ScanPlugin plugin = started("{\"id\":\"still\",\"barcodeConfig\":{}}");
        plugin.processImage(image("WRONG"));
        ScanViewTest.waitFor(() -> !results.isEmpty());
        // The server starts only after the result exists, and the base URL property is set before
        // reporting, so the request goes to this server.
        try (ReportingServer server = new ReportingServer(RuntimeEnvironment.getApplication().getFilesDir())) {
            System.setProperty(NetworkImplementation.BASE_URL_PROPERTY, server.getUrl());
            results.get(0).reportCorrectedResult("RIGHT", "api-key");
            ScanViewTest.waitFor(() -> !server.getRequests().isEmpty());
            ReportingServer.Request request = server.getRequests().get(0);
            assertEquals("/v1/corrected_result", request.path);
            // The key passed to reportCorrectedResult arrives as the request's authorization.
            assertEquals("api-key", request.authorization);
            JSONObject body = new JSONObject(request.body);
            // The body ties the correction to the scan through the result's blob key.
            assertEquals(results.get(0).getBlobKey(), body.getString("blobKey"));
            assertEquals("RIGHT", body.getJSONObject("correctedResult").getString("result"));
        } finally {
            System.clearProperty(NetworkImplementation.BASE_URL_PROPERTY);
        }
    }
}
