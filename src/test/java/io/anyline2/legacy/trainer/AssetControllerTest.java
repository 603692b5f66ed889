/*
 * Robolectric tests for AssetController against a local ReportingServer that serves a directory
 * tree from the app cache. setUp writes one asset, p1 at version 2, with one file and one
 * reporting value. It points NetworkImplementation at the server through a system property, which
 * tearDown clears. The delegate turns each callback into a string in heard, and the tests poll for
 * those strings with waitToHear rather than reading return values.
 */
package io.anyline2.legacy.trainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import io.anyline2.legacy.util.AssetUtil;
import io.anyline2.reporting.NetworkImplementation;
import io.anyline2.view.ScanViewTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.reporting.ReportingServer;

@RunWith(RobolectricTestRunner.class)
public class AssetControllerTest {
    /**
     * Copy-on-write, so the test thread can read the list while callbacks add to it, without a
     * ConcurrentModificationException.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final IAssetDelegate delegate = new IAssetDelegate() {
        public void onAssetDownloadProgress(String id, float progress) {
            // A float of 1 prints as "progress 1.0", the string the first test looks for.
            heard.add("progress " + progress);
        }

        public void onAssetUpdateAvailable(boolean available) {
            heard.add("available " + available);
        }

        public void onAssetUpdateError(String msg) {
            heard.add("error");
        }

        public void onAssetUpdateFinished() {
            heard.add("finished");
        }
    };
    private Context context;
    private ReportingServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        File served = new File(context.getCacheDir(), "served");
        File assets = new File(served, "v1/assets/p1");
        assets.mkdirs();
        // The server answers under v1/assets/<assetID>. asset.info gives version 2, the files the
        // update must fetch, and the reporting values that later show up in getReportingValues.
        Files.write(new File(assets, "asset.info").toPath(), ("{\"assetVersion\":\"2\",\"assetID\":\"p1\",\"files\":[\"model.txt\"],"
                + "\"reportingValues\":{\"model\":\"m2\"}}").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(assets, "model.txt").toPath(), "weights".getBytes(StandardCharsets.UTF_8));
        server = new ReportingServer(served);
        // Set before any test builds a controller. tearDown clears it so later tests do not reach
        // a closed server.
        System.setProperty(NetworkImplementation.BASE_URL_PROPERTY, server.getUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty(NetworkImplementation.BASE_URL_PROPERTY);
        server.close();
    }

    /**
     * waitFor gives up after about five seconds without failing, so this assertion is what fails,
     * printing the heard list.
     */
    private void waitToHear(String what) throws InterruptedException {
        ScanViewTest.waitFor(() -> heard.contains(what));
        assertTrue(heard.toString(), heard.contains(what));
    }

    @Test
    public void updateFetchesTheServersAssetsAndBackupsRestoreThem() throws Exception {
        AssetController controller = new AssetController(context, null);
        controller.setupAssetUpdate(new ProjectContext("p1", "", ""), delegate);
        // Nothing is installed yet, so the served version 2 makes the first check report an
        // update.
        assertFalse(controller.areLocalAssetsAvailable());
        controller.checkForUpdates();
        waitToHear("available true");

        controller.updateAssets();
        waitToHear("finished");
        assertTrue(heard.contains("progress 1.0"));
        assertEquals("2", controller.getAssetVersion());
        assertTrue(controller.getAssetFiles().contains("model.txt"));
        assertTrue(controller.getReportingValues().contains("m2"));
        // Cleared so the next wait can succeed only on a new callback.
        heard.clear();
        // After the update, the local and served versions agree, so no update is offered.
        controller.checkForUpdates();
        waitToHear("available false");

        File model = new File(controller.getPath(), "model.txt");
        // The backup lands next to the asset path with the suffix _bak. Restoring after the delete
        // must bring back the file with its served contents.
        controller.createBackup();
        ScanViewTest.waitFor(() -> new File(controller.getPath() + "_bak", "model.txt").exists());
        assertTrue(model.delete());
        controller.restoreBackup();
        ScanViewTest.waitFor(model::exists);
        assertEquals("weights", new String(Files.readAllBytes(model.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void unknownAssetOnTheServerIsAnError() throws Exception {
        AssetController controller = new AssetController(context, null);
        assertTrue(controller.getAssetFiles().isEmpty());
        // The served tree has no asset named missing, so the check ends in an error.
        controller.setupAssetUpdate(new ProjectContext("missing", "", ""), delegate);
        controller.checkForUpdates();
        waitToHear("error");

        File broken = new File(context.getCacheDir(), "served/v1/assets/broken");
        broken.mkdirs();
        // An asset.info that is present but cannot be parsed must also end in an error, this time
        // from updateAssets.
        Files.write(new File(broken, "asset.info").toPath(), "not json".getBytes(StandardCharsets.UTF_8));
        heard.clear();
        controller.setupAssetUpdate(new ProjectContext("broken", "", ""), delegate);
        controller.updateAssets();
        waitToHear("error");
    }

    @Test
    public void assetFoldersAreCopiedToTheFilesDirectory() throws Exception {
        // Copies the listed asset folders into the files directory, so index.html of anyline/ui
        // must be there afterwards.
        AssetUtil.copyAllAssetFiles(context, "anyline/ui", "anyline/module_barcode");
        assertTrue(new File(context.getFilesDir(), "anyline/ui/index.html").isFile());
    }
}
