/*
 * Wraps a native scan controller that is built from a JSON plugin configuration, and turns the
 * controller's callbacks into typed events. start creates a single worker thread. processImage
 * queues a frame to it only while the plugin is started and no other frame is being processed, and
 * any frame not queued is released at once. The controller reports errors, info, skipped runs,
 * visual feedback and results through an inner callback, which forwards them to the public on*
 * methods. Those methods parse the JSON and fire whichever Event fields are set. stop shuts the
 * worker down and cancels the controller, and dispose also deletes the controller.
 */
package io.anyline2.plugin;

import android.content.Context;
import android.util.Log;

import io.anyline.plugin.config.OcrConfig;
import io.anyline2.ALRectToROIMapper;
import io.anyline2.AnylineSdk;
import io.anyline2.Event;
import io.anyline2.Mapper;
import io.anyline2.ROIToALRectMapper;
import io.anyline2.ScanResult;
import io.anyline2.camera.FaceDetector;
import io.anyline2.core.AnylineException;
import io.anyline2.core.AnylineImage;
import io.anyline2.core.PluginCallback;
import io.anyline2.core.ROI;
import io.anyline2.core.ScanController;
import io.anyline2.di.assetcontroller.AssetControllerProvider;
import io.anyline2.di.context.ContextProvider;
import io.anyline2.di.scancontroller.ScanControllerProvider;
import io.anyline2.image.ImageProvider;
import io.anyline2.legacy.trainer.AssetContext;
import io.anyline2.legacy.util.AssetUtil;
import io.anyline2.model.ALRect;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plugin which performs a scan.
 */
public class ScanPlugin {
    /**
     * Listeners are public fields set by the caller, and each is checked for null before it fires,
     * so leaving one unset just drops that kind of notification.
     */
    public Event<Void> onStartReceived;
    public Event<Void> onStopReceived;
    public Event<JSONObject> errorReceived;
    public Event<JSONObject> visualFeedbackReceived;
    public Event<JSONObject> scanInfoReceived;
    public Event<JSONObject> runSkippedReceived;
    public Event<ScanResult> resultReceived;

    /**
     * Guards started and executor so that concurrent start and stop calls cannot interleave their
     * checks and updates.
     */
    private final Object lock = new Object();

    private final Mapper<ALRect, ROI> alRectToRoiMapper = ALRectToROIMapper.getInstance();
    private final Mapper<ROI, ALRect> roiToAlRectMapper = ROIToALRectMapper.getInstance();

    private ExecutorService executor = null;
    /**
     * Set only around scanController.process on the worker thread, but read from processImage,
     * dispose and finalize on other threads, hence volatile.
     */
    private volatile boolean running;
    private boolean started;
    private AssetContext assetContext;
    private ImageProvider imageProvider;

    private PluginCallback pluginCallback;
    private ScanController scanController;
    private ScanPluginConfig scanPluginConfig;

    private String pluginId;
    /**
     * Assigned only for ID plugins in applyPluginSettings, so it stays false for every other
     * plugin type.
     */
    private boolean faceDetectionEnabled = false;

    /**
     * With a null asset context, applyPluginSettings copies an OCR plugin's model and command
     * files out of the app assets.
     */
    public ScanPlugin(JSONObject scanPluginConfig) throws AnylineException, JSONException {
        this(scanPluginConfig, null);
    }

    public ScanPlugin(JSONObject scanPluginConfig, AssetContext assetContext) throws AnylineException, JSONException {
        this.assetContext = assetContext;
        // getJSONObject throws JSONException if either viewPluginConfig or its pluginConfig key is
        // missing, so a malformed config fails construction here.
        JSONObject configObject = scanPluginConfig.getJSONObject("viewPluginConfig").getJSONObject("pluginConfig");
        this.scanPluginConfig = new ScanPluginConfig(configObject);
        this.pluginId = this.scanPluginConfig.getId();

        // Each native notification is delegated to this plugin's public methods, which therefore
        // run on whatever thread the controller calls back from.
        pluginCallback = new PluginCallback() {
            @Override
            public final void onError(String reason) {
                ScanPlugin.this.onError(reason);
            }

            @Override
            public final void onInfo(String info) {
                ScanPlugin.this.onInfo(info);
            }

            @Override
            public final void onRunSkipped(String reason) {
                ScanPlugin.this.onRunSkipped(reason);
            }

            @Override
            public final void onVisualFeedback(String visualFeedbackJson) {
                ScanPlugin.this.onVisualFeedback(visualFeedbackJson);
            }

            @Override
            public final void onResult(AnylineImage img, String resultJson) {
                ScanPlugin.this.onResult(img, resultJson);
            }
        };

        // The controller and applyPluginSettings receive the full outer JSON, while
        // ScanPluginConfig above was built from the inner pluginConfig object only.
        this.scanController = ScanControllerProvider.Factory.getInstance().provideScanController(scanPluginConfig, pluginCallback, assetContext);
        this.imageProvider = ImageProvider.Factory.getInstance();

        applyPluginSettings(scanPluginConfig);
    }

    /**
     * For OCR without an asset context, every listed model and any non-empty custom command file
     * is copied into the asset controller's folder. For ID, face detection comes from the
     * universal ID config if present, else from the MRZ config, else stays false.
     */
    private void applyPluginSettings(JSONObject scanPluginConfig) throws JSONException {
        if (getType() == ScanController.PluginType.OCR) {
            if (assetContext == null) {
                Context context = ContextProvider.getInstance();
                OcrConfig ocrConfig = this.scanPluginConfig.getPluginConfig().getOcrConfig();
                if (ocrConfig != null) {
                    if (!ocrConfig.getModels().isEmpty()) {
                        for (int i = 0; i < ocrConfig.getModels().size(); i++) {
                            copyAssetFile(context, scanPluginConfig, ocrConfig.getModels().get(i));
                        }
                    }
                    if (ocrConfig.getCustomCmdFile() != null && !ocrConfig.getCustomCmdFile().isEmpty()) {
                        copyAssetFile(context, scanPluginConfig, ocrConfig.getCustomCmdFile());
                    }
                }
            }
        } else if (getType() == ScanController.PluginType.ID) {
            boolean faceDetectionEnabled = false;
            if (this.scanPluginConfig.getPluginConfig().getUniversalIdConfig() != null) {
                faceDetectionEnabled = this.scanPluginConfig.getPluginConfig().getUniversalIdConfig().getFaceDetectionEnabled();
            } else if (this.scanPluginConfig.getPluginConfig().getMrzConfig() != null) {
                faceDetectionEnabled = this.scanPluginConfig.getPluginConfig().getMrzConfig().getFaceDetectionEnabled();
            }
            this.faceDetectionEnabled = faceDetectionEnabled;
        }
    }

    /**
     * Files ending in .any go into a trained_models subfolder unless the name already starts with
     * it. The asset prefix plus a slash is added to the source name only when the prefix is
     * non-empty. Example: prefix "pkg", name "m.any" and path P copy asset "pkg/m.any" into
     * P/trained_models.
     */
    private static void copyAssetFile(Context context, JSONObject scanPluginConfig, String fileName) throws JSONException {
        String path = AssetControllerProvider.Factory.getInstance().provideAssetController(scanPluginConfig, null).getPath();
        if (fileName.endsWith(".any")) {
            path = path + (fileName.startsWith("trained_models") ? "" : "/trained_models");
        }
        String packagePath = AnylineSdk.INSTANCE.getAssetPathPrefix().isEmpty() ? "" : AnylineSdk.INSTANCE.getAssetPathPrefix() + "/";
        String filePath = packagePath + fileName;
        try {
            AssetUtil.copyAssetFileWithoutPath(context, filePath, new File(path), false);
        } catch (IOException e) {
            // The IOException is rethrown unchecked, so a failed copy aborts the constructor.
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs on the worker thread and re-checks the state, because stop or another frame may have
     * changed it since the task was queued.
     */
    private void processFrame(io.anyline2.image.AnylineImage anylineImage) {
        boolean proc = isStarted() && !isRunning();
        if (proc) {
            try {
                this.running = true;
                this.scanController.process(anylineImage.getCoreImage(), true);
            } catch (AnylineException ex) {
                // A processing failure is routed through the same callback as native errors, so
                // errorReceived listeners see it as well.
                this.pluginCallback.onError(ex.reason());
            } finally {
                // Reset in finally so a throwing process call cannot leave the plugin stuck as
                // running, which would reject every later frame.
                this.running = false;
            }
        }

        // The frame is released whether or not it was processed.
        anylineImage.release();
    }

    /**
     * Starts the plugin.
     */
    public void start() {
        // A repeated start returns early and does not fire onStartReceived again, and the executor
        // is created lazily.
        synchronized (lock) {
            if (started) {
                return;
            } else {
                if (executor == null) {
                    executor = Executors.newSingleThreadExecutor();
                }
                started = true;
            }
        }

        // Fired after the lock is released, so listeners do not run while it is held.
        if (this.onStartReceived != null) {
            this.onStartReceived.eventReceived(null);
        }
    }

    /**
     * Stops the plugin. This cancels further scanning.
     */
    public void stop() {
        synchronized (lock) {
            if (started == false) {
                return;
            } else {
                started = false;
                // cancel stops the controller's current work, and shutdownNow interrupts the
                // worker and discards queued frames. Nulling the field makes the next start build
                // a fresh executor.
                this.scanController.cancel();
                if(executor != null) {
                    executor.shutdownNow();
                }
                executor = null;
           }
        }

        if (this.onStopReceived != null) {
            this.onStopReceived.eventReceived(null);
        }
    }

    /**
     * Whether the plugin is active or not
     */
    public boolean isStarted() {
        synchronized (lock) {
            return started;
        }
    }
    /**
     * Whether the plugin is currently processing an image or not
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * Provide the scan plugin with a image to be scanned.
     *
     * @param image The image to be scanned.
     */
    public void processImage(final io.anyline2.image.AnylineImage image) throws AnylineException {
        // Frames that arrive while one is in progress are dropped rather than queued, so no
        // backlog builds up. The executor is read into a local so that stop nulling the field
        // cannot make it null between the check and execute.
        boolean proc = isStarted() && !isRunning();
        Executor executor = this.executor;
        if (proc && executor != null) {
          executor.execute(() -> processFrame(image));
        } else {
            image.release();
        }
    }

    /**
     * Returns the plugins region of interest.
     *
     * @return The plugin' rectangle.
     */
    public ALRect getRegionOfInterest() {
        // The controller works in ROI, and the mapper converts it into the ALRect form exposed by
        // this class.
        ROI roi = this.scanController.getROI();
        return roiToAlRectMapper.map(roi);
    }

    /**
     * Sets the plugins region of interest.
     *
     * @param roi The plugin's rectangle.
     */
    public void setRegionOfInterest(ALRect roi) {
        ROI transformedRoi = alRectToRoiMapper.map(roi);
        this.scanController.setROI(transformedRoi);
    }

    /**
     * Returns the scan plug-in config
     *
     * @return The scan plugin config.
     */
    public ScanPluginConfig getScanPluginConfig() {
        return scanPluginConfig;
    }

    /**
     * Returns the plugin's id.
     *
     * @return The plugin's id.
     */
    public String getId() {
        return this.pluginId;
    }

    public void onError(String errorJson) {
        if (this.errorReceived != null) {
            JSONObject json = null;
            try {
                // If the text cannot be parsed, an empty object is sent instead, so listeners
                // always get a JSONObject. The three handlers below follow the same pattern.
                json = new JSONObject(errorJson);
            } catch (JSONException jex) {
                json = new JSONObject();
            }
            this.errorReceived.eventReceived(json);
        }
    }

    public void onVisualFeedback(String visualFeedbackJson) {
        if(this.visualFeedbackReceived != null) {
            JSONObject json = null;
            try {
                json = new JSONObject(visualFeedbackJson);
            } catch (JSONException jex) {
                json = new JSONObject();
            }
            this.visualFeedbackReceived.eventReceived(json);
        }
    }

    public void onInfo(String infoJson) {
        if(this.scanInfoReceived != null) {
            JSONObject json = null;
            try {
                json = new JSONObject(infoJson);
            } catch (JSONException jex) {
                json = new JSONObject();
            }
            this.scanInfoReceived.eventReceived(json);
        }
    }

    public void onRunSkipped(String runSkippedJson) {
        if (this.runSkippedReceived != null) {
            JSONObject json = null;
            try {
                json = new JSONObject(runSkippedJson);
            } catch (JSONException eex) {
                json = new JSONObject();
            }
            this.runSkippedReceived.eventReceived(json);
        }
    }

    /**
     * Results that arrive after the plugin has stopped are dropped.
     */
    public void onResult(AnylineImage image, String resultJson) {
        if (!isStarted()) {
            return;
        }

        if (this.resultReceived != null) {
            // With cancel-on-result, the plugin stops before the result is delivered, so the
            // listener already sees it as not started.
            if (scanPluginConfig.shouldCancelOnResult()) {
                stop();
            }
            try {
                final ScanResult scanResult = new ScanResult(new io.anyline2.image.AnylineImage(image.getBuffer(), (int) image.getWidth(), (int) image.getHeight()), resultJson);

                // With face detection on, the result is sent from the success handler with the
                // face image attached, or without it from the failure handler or the catch. A
                // detection problem therefore never withholds the result.
                if(isFaceDetectionEnabled()){
                    try{
                        FaceDetector faceDetector = new FaceDetector(new FaceDetector.FaceDetectionResultHandler() {
                            @Override
                            public void onSuccess(io.anyline2.image.AnylineImage faceImage) {
                                scanResult.setFaceImage(faceImage);
                                resultReceived.eventReceived(scanResult);
                            }

                            @Override
                            public void onFailure(String error) {
                                resultReceived.eventReceived(scanResult);
                            }
                        });
                        faceDetector.startFaceDetection(scanResult.getCutoutImage());
                    }catch (Exception e){
                        resultReceived.eventReceived(scanResult);
                    }
                }else {
                    this.resultReceived.eventReceived(scanResult);
                }
            } catch (AnylineException e) {
                Log.e("ScanPlugin", e.getMessage());
                this.onError(e.reason());
            }

        }
    }

    public ImageProvider getImageProvider() {
        return imageProvider;
    }

    public void setImageProvider(ImageProvider imageProvider) {
        this.imageProvider = imageProvider;
    }

    public void dispose() {
        // A started plugin is stopped first, so its worker thread ends. Then this waits for an
        // in-progress process call to finish before the controller is deleted.
        this.stop();
        while(this.isRunning()) {
        }
        // After dispose, started is false and scanController is null, so a second dispose skips
        // both cancel and delete.
        if (this.scanController != null) {
            this.scanController.delete();
        }
        this.scanController = null;
        this.errorReceived = null;
        this.resultReceived = null;
        this.scanInfoReceived = null;
        this.visualFeedbackReceived = null;
    }

    @Override
    protected void finalize() {
        // Performs the same cleanup as dispose but without calling stop. On an already disposed
        // plugin, scanController is null, so delete is not called twice.
        while(this.isRunning()) {
        }
        if (this.scanController != null) {
            this.scanController.delete();
        }
        this.scanController = null;
        this.errorReceived = null;
        this.resultReceived = null;
        this.scanInfoReceived = null;
        this.visualFeedbackReceived = null;
    }

    public ScanController.PluginType getType() {
        return scanController.getPluginType();
    }

    public boolean isFaceDetectionEnabled() {
        return faceDetectionEnabled;
    }

}
