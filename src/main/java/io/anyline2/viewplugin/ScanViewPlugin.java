/*
 * Wraps a single ScanPlugin built from a JSON view config and relays its callbacks to the UI
 * layer. Camera frames arrive through imageReceivedEvent and natively detected barcodes through
 * nativeBarcodeReceivedEvent, and both are handed to the scan plugin. The plugin's visual
 * feedback, scan info, run-skipped, result, start and stop callbacks are mapped in
 * initScanPluginCallbacks and initEvents onto listener events, which are mostly posted to the main
 * thread through mainHandler. calcCutOutAndImageCropBounds computes the cutout and sets it as the
 * plugin's region of interest, which visual feedback later uses to make its points relative. UI
 * feedback overlays are built on scan start when a uiFeedbackConfig exists and a UI change
 * listener is set, and are stopped and dropped on scan stop.
 */
package io.anyline2.viewplugin;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import io.anyline.plugin.barcode.BarcodeFormat;
import io.anyline.plugin.result.BarcodeResult;
import io.anyline.plugin.result.CropRect;
import io.anyline.plugin.result.PluginResult;
import io.anyline2.Event;
import io.anyline2.ScanResult;
import io.anyline2.core.AnylineException;
import io.anyline2.image.AnylineImage;
import io.anyline2.image.ImageProvider;
import io.anyline2.image.NativeBarcodeProvider;
import io.anyline2.legacy.trainer.AssetContext;
import io.anyline2.model.ALContourVector;
import io.anyline2.model.ALGeometry;
import io.anyline2.model.ALPoint;
import io.anyline2.model.ALRect;
import io.anyline2.model.ALSquare;
import io.anyline2.model.ALSquareVector;
import io.anyline2.model.AnylineYuvImage;
import io.anyline2.plugin.ScanPlugin;
import io.anyline2.view.CutoutRect;
import io.anyline2.view.UIChangeListener;
import io.anyline2.viewplugin.ar.uiFeedback.UIFeedbackConfigHolder;
import io.anyline2.viewplugin.ar.uiFeedback.UIFeedbackOverlayInfoEntry;
import io.anyline2.viewplugin.ar.uiFeedback.UIFeedbackOverlayViewElementEventContent;
import io.anyline2.viewplugin.ar.uiFeedback.UIFeedbackOverlays;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanViewPlugin extends ViewPluginBase {

    /**
     * a reference to the json config in the {@link ScanViewPlugin}, represented by a {@link JSONObject}
     **/
    private final JSONObject jsonConfig;


    /**
     * unique identifier for the {@link ScanViewPlugin}
     **/
    private String pluginId = null;

    /**
     * a reference to the {@link ScanPlugin} inside the {@link ScanViewPlugin}
     **/
    public ScanPlugin scanPlugin;

    /**
     * a reference to the {@link ScanViewPluginConfig} of the {@link ScanViewPlugin}
     **/
    public ScanViewPluginConfig scanViewPluginConfig;
    /**
     * Null until calcCutOutAndImageCropBounds runs; its rectOnImage then becomes the scan plugin's
     * region of interest.
     */
    protected CutoutRect cutoutRect;

    /**
     * Set by setUIChangeListener and cleared in dispose; every use checks for null first, so UI
     * callbacks raised while no listener is set are dropped.
     */
    private UIChangeListener uiChangeListener = null;
    /**
     * Runnables posted here run on the main looper's thread; the result, scan info, run-skipped
     * and raw visual feedback listeners are invoked through it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created only in onScanStarted, when the UI feedback config parses successfully and a
     * listener exists; it stays null otherwise and is reset to null in onScanStopped.
     */
    private UIFeedbackOverlays uiFeedbackOverlays = null;

    /**
     * Forwards clicks on overlay elements to the UI change listener, paired with this plugin so
     * the receiver can tell which view plugin the element belongs to.
     */
    private Event<UIFeedbackOverlayViewElementEventContent> uiFeedbackElementClickedEvent = (UIFeedbackOverlayViewElementEventContent eventContent) -> {
        if (uiChangeListener != null) {
            uiChangeListener.onUIFeedbackElementClicked(new Pair<>(ScanViewPlugin.this, eventContent));
        }
    };

    @Override
    public String id() {
        return pluginId;
    }

    @Override
    public List<ScanViewPlugin> getActiveScanViewPlugin() {
        // Returns a one-element list holding this instance; children() returns the same list, so a
        // single plugin is its own only active child.
        return Collections.singletonList(this);
    }

    @Override
    public List<ScanViewPlugin> children() {
        return getActiveScanViewPlugin();
    }

    /**
     * Each frame from a subscribed image provider goes to the scan plugin, or is released at once
     * when no scan plugin exists (for example after dispose), so the image is not held; processing
     * errors are logged, not rethrown.
     */
    private Event<AnylineImage> imageReceivedEvent = (image) -> {
        try {
            if (scanPlugin != null) {
                scanPlugin.processImage(image);
            } else {
                image.release();
            }
        } catch (AnylineException e) {
            Log.e("ScanViewPlugin", e.getMessage());
        }
    };

    private Event<Pair<AnylineYuvImage, BarcodeResult>> nativeBarcodeReceivedEvent = (barcodeResultPair) -> {
        // wrap the natively detected barcode into a plugin result over the full image and pass it to the scan plugin
        AnylineImage anylineImageAsBitmap = null;

        try {
            // Converts the YUV frame to a bitmap-backed image, which is what gets sent to the scan
            // plugin together with the result.
            anylineImageAsBitmap = new AnylineImage(new io.anyline2.model.AnylineImage(barcodeResultPair.first).getAnylineImage().getBitmap());

            // The crop rectangle spans the whole bitmap: a 1280x720 frame gives x=0, y=0,
            // width=1280, height=720.
            CropRect cropRect = new CropRect();
            cropRect.setX(0);
            cropRect.setY(0);
            cropRect.setWidth(anylineImageAsBitmap.getWidth());
            cropRect.setHeight(anylineImageAsBitmap.getHeight());


            // Builds the result object tagged with this plugin's id and serialises it to JSON with
            // Moshi, since onResult takes the result as a JSON string.
            PluginResult pluginResult = new PluginResult();
            pluginResult.setPluginID(id());
            pluginResult.setBarcodeResult(barcodeResultPair.second);
            pluginResult.setCropRect(cropRect);

            Moshi moshi = new Moshi.Builder().build();
            JsonAdapter<PluginResult> jsonAdapter = moshi.adapter(PluginResult.class);

            String pluginResultJson = jsonAdapter.toJson(pluginResult);
            if (scanPlugin != null) {
                scanPlugin.onResult(anylineImageAsBitmap.getCoreImage(), pluginResultJson);
            }
            // Released after onResult returns, and also when no scan plugin is present.
            anylineImageAsBitmap.release();
        } catch (AnylineException e) {
            throw new RuntimeException(e);
        }
    };

    /**
     * elapsedTime accumulates whole seconds between visual feedback callbacks; lastTimestamp holds
     * the epoch second of the previous callback, with 0 meaning there was none. Both are reset on
     * start and on each result.
     */
    private AtomicLong elapsedTime = new AtomicLong(0);
    private AtomicLong lastTimestamp = new AtomicLong(0);

    @Override
    public void subscribeToImageProvider(ImageProvider imageProvider) {
        // Registers the same listener instance that unsubscribeFromImageProvider removes, so
        // removal only works while this field still holds that instance.
        imageProvider.addImageReceivedEventListener(imageReceivedEvent);
    }

    @Override
    public void unsubscribeFromImageProvider(ImageProvider imageProvider) {
        imageProvider.removeImageReceivedEventListener(imageReceivedEvent);
    }

    @Override
    public void subscribeToNativeBarcodeProvider(
            NativeBarcodeProvider nativeBarcodeProvider,
            List<BarcodeFormat> barcodeFormats
    ) {
        // Only barcodes of the given formats are requested; detections arrive in
        // nativeBarcodeReceivedEvent.
        nativeBarcodeProvider.addNativeBarcodeReceivedEventListener(
                nativeBarcodeReceivedEvent, barcodeFormats
        );
    }

    @Override
    public void unsubscribeFromNativeBarcodeProvider(NativeBarcodeProvider nativeBarcodeProvider) {
        nativeBarcodeProvider.removeNativeBarcodeReceivedEventListener(nativeBarcodeReceivedEvent);
    }

    @Override
    public void setUIChangeListener(UIChangeListener listener) {
        this.uiChangeListener = listener;
    }

    protected JSONObject getOriginalJsonObject() {
        return this.jsonConfig;
    }

    /**
     * Returns null when no scan plugin exists; visualFeedbackReceivedEvent reads this value to
     * offset feedback points.
     */
    public ALRect getROI() {
        return this.scanPlugin != null ? this.scanPlugin.getRegionOfInterest() : null;
    }

    /**
     * Has no effect when there is no scan plugin.
     */
    public void setROI(ALRect rect) {
        if (this.scanPlugin != null) {
            this.scanPlugin.setRegionOfInterest(rect);
        }
    }

    public CutoutRect getCutoutRect() {
        return this.cutoutRect;
    }

    /**
     * Builds a fresh CutoutRect from the configured cutout, lets it compute the cutout's bounds on
     * screen and on the camera image, then uses the image-space rectangle as the scan plugin's
     * region of interest. Overlays that already exist are told the cutout is visible.
     */
    public void calcCutOutAndImageCropBounds(Context context, int screenImageWidth, int screenImageHeight, int imageWidth, int imageHeight,
                                             float visCropScreenFactor) {

        this.cutoutRect = new CutoutRect(context, scanViewPluginConfig.cutoutConfig);
        this.cutoutRect.calcCutOutAndImageCropBounds(screenImageWidth, screenImageHeight, imageWidth, imageHeight, visCropScreenFactor);

        // new RectF(RectF) copies the values, so the ROI does not follow later changes to the
        // cutout's rectangle.
        RectF roiRectF = new RectF(this.cutoutRect.rectOnImage);
        setROI(new ALRect(roiRectF));
        if (this.uiFeedbackOverlays != null) {
            this.uiFeedbackOverlays.postCutoutChange(true, this.cutoutRect, uiFeedbackInfoReceived);
        }

    }

    @Override
    public boolean isScanPluginRunning() {
        // Reports false once the scan plugin is gone; isStarted below behaves the same way.
        return this.scanPlugin != null ? this.scanPlugin.isRunning() : false;
    }

    @Override
    public boolean isStarted() {
        return scanPlugin != null ? scanPlugin.isStarted() : false;
    }

    @Override
    public void start() {
        // Resets the feedback timing so a new run starts counting from zero.
        elapsedTime.set(0);
        lastTimestamp.set(0);

        if (uiChangeListener != null) {
            uiChangeListener.delayScanTime(this);
        }
        // Announces this plugin's id as the only visible cutout; the handler from initEvents then
        // shows the cutout and tells any overlays.
        if (cutoutVisibilityChangedEvent != null) {
            cutoutVisibilityChangedEvent.eventReceived(Arrays.asList(new String[]{id()}));
        }
        // The listener and cutout are updated before the scan plugin itself is started.
        if (scanPlugin != null) {
            this.scanPlugin.start();
        }
    }

    @Override
    public void stop() {
        if (scanPlugin != null) {
            this.scanPlugin.stop();
        }
    }

    @Override
    public void dispose() {
        // Dropping every event handler stops further UI callbacks; the rest of this class treats
        // null handlers as no-ops.
        brightnessUpdatedEvent = null;
        cutoutVisibilityChangedEvent = null;
        resultBeepTriggeredEvent = null;
        resultBlinkTriggeredEvent = null;
        visualFeedbackReceivedEvent = null;

        if (uiChangeListener != null) {
            uiChangeListener = null;
        }

        if (imageReceivedEvent != null) {
            imageReceivedEvent = null;
        }

        // A started scan plugin is stopped before it is disposed, and the reference is then
        // cleared so later calls that check it do nothing.
        if (scanPlugin != null) {
            if (scanPlugin.isStarted()) {
                scanPlugin.stop();
            }
            scanPlugin.dispose();
            scanPlugin = null;
        }
    }


    // ------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------
    public ScanViewPlugin(JSONObject config) throws AnylineException, JSONException {
        // Delegates with no asset context.
        this(config, null);
    }

    public ScanViewPlugin(JSONObject config, AssetContext assetContext) throws AnylineException, JSONException {

        jsonConfig = config;

        // optJSONObject yields null when the key is missing; ScanViewPluginConfig then fails on
        // has() and rethrows that as an IllegalArgumentException.
        JSONObject viewPluginConfig = config.optJSONObject("viewPluginConfig");
        scanViewPluginConfig = new ScanViewPluginConfig(viewPluginConfig);
        // The scan plugin receives the full config, not only the viewPluginConfig section.
        initScanPlugin(config, assetContext);
    }

    public ScanViewPlugin(ScanViewPluginConfig viewPluginConfig) throws Exception {
        try {
            scanViewPluginConfig = viewPluginConfig;
            // Here the JSON comes from the config object itself, so jsonConfig holds the view
            // plugin config, not an outer object that contains it.
            jsonConfig = scanViewPluginConfig.toJsonObject();

            initScanPlugin(viewPluginConfig.toJsonObject(), null);
        } catch (Exception ex) {
            // Any failure, including one from creating the scan plugin, is wrapped in a checked
            // Exception that keeps the cause.
            throw new Exception("Unable to create a ScanViewPlugin with ScanViewPluginConfig", ex);
        }
    }

    /**
     * Creates the scan plugin, hooks its start and stop callbacks, takes its id as this plugin's
     * id, then wires the remaining callbacks and internal events; id() returns null until this has
     * run.
     */
    private void initScanPlugin(JSONObject config, AssetContext assetContext) throws AnylineException, JSONException {
      	scanPlugin = new ScanPlugin(config, assetContext);
        scanPlugin.onStartReceived = this::onScanStarted;
        scanPlugin.onStopReceived = this::onScanStopped;

        pluginId = scanPlugin.getId();

        initScanPluginCallbacks();
        initEvents();
    }

    /**
     * set up the callbacks from the {@link ScanPlugin} allowing to map them to the {@link ScanViewPlugin}
     */
    private void initScanPluginCallbacks() {
        if (scanPlugin != null) {
            scanPlugin.visualFeedbackReceived = (JSONObject feedback) -> {
                try {
                    // Track elapsed time
                    long last = lastTimestamp.get();
                    // Time is counted in whole seconds: the first callback adds 0, and if the
                    // previous callback came at second 100 and this one at 103, then 3 is added.
                    long timeDiff = last == 0 ? 0 : ((System.currentTimeMillis() / 1000L) - last);
                    elapsedTime.addAndGet(timeDiff);
                    lastTimestamp.set(System.currentTimeMillis() / 1000L);

                    // Build geometry model from feedback
                    ALGeometry visualFeedbackItem = null;
                    // The configured feedback style decides which keys are read. In Rect style a
                    // later key replaces an earlier one, so squares wins over square, which wins
                    // over rect.
                    switch (scanViewPluginConfig.scanFeedbackConfig.feedbackStyle) {
                        case Rect:
                            if (feedback.has("rect")) {
                                visualFeedbackItem = new ALRect(feedback.getJSONObject("rect"));
                            }

                            if (feedback.has("square")) {
                                visualFeedbackItem = new ALSquare(feedback.getJSONObject("square"));
                            }
                            if (feedback.has("squares")) {
                                // Each entry of the squares array becomes an ALSquare in a fresh
                                // vector.
                                visualFeedbackItem = new ALSquareVector(new ArrayList<ALSquare>());
                                JSONArray squaresArr = feedback.getJSONArray("squares");
                                for (int i = 0; i < squaresArr.length(); i++) {
                                    JSONObject sq = squaresArr.getJSONObject(i);
                                    ((ALSquareVector) visualFeedbackItem).squares.add(new ALSquare(sq));
                                }
                            }
                            break;
                        case ContourPoint:
                        case ContourRect:
                        case ContourUnderline:
                            // All three contour styles build the same contour vector; when
                            // contours is missing the item stays null and no event fires.
                            if (feedback.has("contours")) {
                                JSONArray contourArr = feedback.getJSONArray("contours");
                                visualFeedbackItem = new ALContourVector(contourArr);
                            }
                            break;
                    }

                    // Geometry is passed to the internal event on the calling thread, where it is
                    // turned into ROI-relative points.
                    if (visualFeedbackItem != null && visualFeedbackReceivedEvent != null) {
                        visualFeedbackReceivedEvent.eventReceived(new Pair<>(this, visualFeedbackItem));
                    }

                } catch (Exception e) {
                    // Parsing or dispatch failures surface as an unchecked exception, and the raw
                    // feedback is then not posted.
                    throw new UnsupportedOperationException("Unable to propagate visual feedback", e);
                }

                // The unchanged JSON also reaches the public visualFeedbackReceived listener, on
                // the main thread.
                mainHandler.post(() -> {
                    if (visualFeedbackReceived != null) {
                        visualFeedbackReceived.eventReceived(feedback);
                    }
                });
            };

            scanPlugin.scanInfoReceived = (JSONObject info) -> {
                // Update brightness
                if (info.optString("name", "").equals("$brightness") && brightnessUpdatedEvent != null) {
                    // Brightness goes straight to its handler, not through the main-thread post; a
                    // missing value reads as 0.
                    brightnessUpdatedEvent.eventReceived(info.optInt("value", 0));
                }

                // Overlays receive the scan info before the public listener does, both on the main
                // thread.
                mainHandler.post(() -> {
                    if (uiFeedbackOverlays != null) {
                        uiFeedbackOverlays.postScanInfo(info, uiFeedbackInfoReceived);
                    }
                    if (scanInfoReceived != null) {
                        scanInfoReceived.eventReceived(info);
                    }
                });
            };

            scanPlugin.runSkippedReceived = this::onRunSkipped;

            scanPlugin.resultReceived = this::onResultReceived;
        }
    }

    private void initEvents() {
        // Sound and vibration each have their own flag, so either one can be enabled without the
        // other.
        resultBeepTriggeredEvent = (scanResult) -> {
            if (scanViewPluginConfig.scanFeedbackConfig.beepOnResult) {
                playBeepSound();
            }
            if (scanViewPluginConfig.scanFeedbackConfig.vibrateOnResult) {
                vibrate();
            }
        };

        resultBlinkTriggeredEvent = (scanResult -> {
            if (this.uiChangeListener != null) {
                this.uiChangeListener.onBlinkAnimation();
            }
        });

        brightnessUpdatedEvent = (brightness -> {
            if (this.uiChangeListener != null) {
                this.uiChangeListener.onBrightnessUpdate(brightness);
            }
        });

        this.cutoutVisibilityChangedEvent = (visibleCutouts) -> {
            // The cutout counts as visible only if this plugin's id is in the list; the empty list
            // sent on stop hides it.
            boolean cutoutIsVisibleOnPreview = visibleCutouts.contains(id());

            if (uiChangeListener != null) {
                uiChangeListener.onCutoutVisibility(this, cutoutIsVisibleOnPreview);
            }

            if (uiFeedbackOverlays != null) {
                uiFeedbackOverlays.postCutoutChange(cutoutIsVisibleOnPreview, cutoutRect, uiFeedbackInfoReceived);
            }

        };

        // Flattens the feedback shape into corner points, then into alternating x and y values
        // relative to the ROI origin, and hands them to the listener. For example, with the ROI at
        // (100, 50), a corner at (130, 80) becomes 30, 50.
        this.visualFeedbackReceivedEvent = (pair) -> {

            if (uiChangeListener != null) {
                // The ROI comes from the plugin in the pair, which is this instance when the event
                // is raised from initScanPluginCallbacks.
                ALRect roi = pair.first.getROI();

                // Create a list of all points of the visual feedback
                ArrayList<ALPoint> points = new ArrayList<>();

                ArrayList<Integer> absPoints = new ArrayList<>();
                if (pair.second instanceof ALRect) { // single square on cutout
                    ALSquare square = new ALSquare((ALRect) pair.second);
                    points.addAll(square.getPoints());
                } else if (pair.second instanceof ALSquare) { // single square on cutout
                    points.addAll(((ALSquare) pair.second).getPoints());
                } else if (pair.second instanceof ALContourVector) { // only squares from rects
                    ALContourVector contourVector = (ALContourVector) pair.second;
                    for (ALRect rect : contourVector.rects) {
                        ALSquare square = new ALSquare(rect);
                        points.addAll(square.getPoints());
                    }
                } else if (pair.second instanceof ALSquareVector) { // multiple squares
                    ALSquareVector squareVector = (ALSquareVector) pair.second;
                    for (ALSquare square : squareVector.squares) {
                        points.addAll(square.getPoints());
                    }
                } else {
                    // Any other geometry type draws nothing.
                    return;
                }

                // Convert all points to flat x/y coordinates relative to the ROI origin
                for (ALPoint point : points) {
                    absPoints.add(point.x - roi.x);
                    absPoints.add(point.y - roi.y);
                }

                uiChangeListener.drawVisualFeedback(this, absPoints);
            }

        };
    }

    private void onResultReceived(ScanResult result) {
        // A result ends the current attempt, so the timing counters restart.
        elapsedTime.set(0);
        lastTimestamp.set(0);

        mainHandler.post(() -> {
            // Beep or vibration and the blink are dispatched before the public result listener,
            // all on the main thread, and each only if its flag is set.
            if ((scanViewPluginConfig.scanFeedbackConfig.beepOnResult || scanViewPluginConfig.scanFeedbackConfig.vibrateOnResult) && resultBeepTriggeredEvent != null) {
                resultBeepTriggeredEvent.eventReceived(result);
            }
            if (scanViewPluginConfig.scanFeedbackConfig.blinkAnimationOnResult && resultBlinkTriggeredEvent != null) {
                resultBlinkTriggeredEvent.eventReceived(result);
            }

            if (resultReceived != null) {
                resultReceived.eventReceived(result);
            }
        });
    }

    private void onRunSkipped(JSONObject data) {
        // Compared against the seconds accumulated in elapsedTime; above 9000, both counters
        // restart.
        if (elapsedTime.get() > 9000) {
            elapsedTime.set(0);
            lastTimestamp.set(0);
        }

        // Overlays and then the public listener receive the skip data on the main thread.
        mainHandler.post(() -> {
            if (uiFeedbackOverlays != null) {
                uiFeedbackOverlays.postRunSkipped(data, uiFeedbackInfoReceived);
            }
            if (runSkippedReceived != null) {
                runSkippedReceived.eventReceived(data);
            }
        });
    }

    /**
     * Sends an empty visible list so the cutout is hidden, tells the listener about the stop, then
     * stops and drops the overlays so the next start rebuilds them from the config.
     */
    private void onScanStopped(Void unused) {
        if (this.cutoutVisibilityChangedEvent != null) {
            this.cutoutVisibilityChangedEvent.eventReceived(Collections.emptyList());
        }
        if (this.uiChangeListener != null) {
            this.uiChangeListener.onScanViewPluginStop(this);
        }
        if (uiFeedbackOverlays != null) {
            this.uiFeedbackOverlays.stop();
            if (uiFeedbackOverlays != null) {
                this.uiFeedbackOverlays.stop();
                this.uiFeedbackOverlays = null;
            }
        }
    }

    /**
     * Runs when the scan plugin starts. It notifies the listener, then builds overlays from
     * uiFeedbackJsonConfig if one is present, and reports any parse problems through
     * uiFeedbackInfoReceived.
     */
    private void onScanStarted(Void unused) {
        if (this.uiChangeListener != null) {
            this.uiChangeListener.onScanViewPluginStart(this);
        }

        JSONObject uiFeedbackJsonConfig = this.scanViewPluginConfig.uiFeedbackJsonConfig;
        if (uiFeedbackJsonConfig != null) {
            UIFeedbackConfigHolder.Companion.UIFeedbackConfigHolderResult configHolderResult = UIFeedbackConfigHolder.fromJson(uiFeedbackJsonConfig);
            // Overlays need the UI change listener's overlay view; without one none are created.
            if (configHolderResult instanceof UIFeedbackConfigHolder.Companion.UIFeedbackConfigHolderResult.Success && this.uiChangeListener != null) {
                UIFeedbackConfigHolder.Companion.UIFeedbackConfigHolderResult.Success success = ((UIFeedbackConfigHolder.Companion.UIFeedbackConfigHolderResult.Success) configHolderResult);
                UIFeedbackConfigHolder uiFeedbackConfigHolder = success.getUiFeedbackConfigHolder();

                // The overlay view is enabled first, because the overlays are created on that view
                // and its context.
                uiChangeListener.enableOverlaysView(true);
                uiFeedbackOverlays = new UIFeedbackOverlays(uiChangeListener.getOverlaysView().getContext(),
                        uiChangeListener.getOverlaysView(),
                        uiFeedbackConfigHolder,
                        this.uiFeedbackElementClickedEvent,
                        uiFeedbackInfoReceived);

                // The overlays are started and shown the current cutout only if the scan plugin
                // already reports itself started.
                if (isStarted()) {
                    uiFeedbackOverlays.start();
                    if (cutoutRect != null) {
                        uiFeedbackOverlays.postCutoutChange(true, cutoutRect, uiFeedbackInfoReceived);
                    }
                }
            } else if (configHolderResult instanceof UIFeedbackConfigHolder.Companion.UIFeedbackConfigHolderResult.Error) {
                ((UIFeedbackConfigHolder.Companion.UIFeedbackConfigHolderResult.Error) configHolderResult).getReporter().reportMessage(
                        new UIFeedbackOverlayInfoEntry(
                                UIFeedbackOverlayInfoEntry.Level.Error,
                                "One or more critical errors were found while parsing the UIFeedback configuration. UIFeedback functionality will not be available for this ScanViewPlugin."
                        )
                );
            }

            // The reporter's JSON summary goes to uiFeedbackInfoReceived after a successful or
            // failed parse alike, provided the reporter produced one.
            if (uiFeedbackInfoReceived != null) {
                JSONObject reporterResult = configHolderResult.getReporter().toJson();
                if (reporterResult != null) {
                    uiFeedbackInfoReceived.eventReceived(reporterResult);
                }
            }
        }

        // Starts whatever overlays exist at this point and shows them the current cutout, if one
        // has been computed.
        if (this.uiFeedbackOverlays != null) {
            this.uiFeedbackOverlays.start();

            if (cutoutRect != null) {
                this.uiFeedbackOverlays.postCutoutChange(true, cutoutRect, uiFeedbackInfoReceived);
            }
        }
    }
}
