/*
 * A camera scan screen built as a ViewGroup that holds the camera preview, a white blink view, an
 * optional flash button, a flash-icon watermark, an optional overlay view and cutout feedback,
 * drawn either as an animated rectangle or in a web view. The constructor creates the camera view
 * and blocks until the camera has opened on a worker thread. Each init overload reads a JSON
 * config from assets, from an object or from a remote project config with a timeout. It applies
 * camera and flash settings, builds a single or composite view plugin and records native barcode
 * formats, then sets the plugin once the camera-open future is complete. Setting a plugin tears
 * down the previous one, installs uiChangeListener and posts the cutout setup, which picks the
 * feedback style. The plugin then drives cutouts, watermark, blink and brightness through that
 * listener, and start and stop both need a plugin to be set first.
 */
package io.anyline2.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import io.anyline.plugin.barcode.BarcodeFormat;
import io.anyline2.AssetUtil;
import io.anyline2.Event;
import io.anyline2.camera.CameraSize;
import io.anyline2.camera.CameraView;
import io.anyline2.core.LicenseCheck;
import io.anyline2.core.ScanController;
import io.anyline2.core.TrainerUtil;
import io.anyline2.di.reporting.NetworkInterfaceProvider;
import io.anyline2.legacy.trainer.AssetContext;
import io.anyline2.model.ALPoint;
import io.anyline2.model.ALRect;
import io.anyline2.modules.LicenseExpirationHelper;
import io.anyline2.reporting.NetworkImplementation;
import io.anyline2.viewplugin.ScanFeedbackConfig;
import io.anyline2.viewplugin.ScanViewPlugin;
import io.anyline2.viewplugin.ViewPluginBase;
import io.anyline2.viewplugin.ViewPluginComposite;
import io.anyline2.viewplugin.ar.uiFeedback.UIFeedbackOverlayViewElementEventContent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanView extends ViewGroup {

    /**
     * Held while the plugin is started, both in start and in the expiration dialog's click
     * handler, so those two starts do not run at the same time.
     */
    protected  final Object lock = new Object();
    /**
     * Loops the cutout animation. Each time it ends, it is started again after a 100 ms pause with
     * no further start delay, while the view is attached and scanning; start starts it again.
     */
    final Animator.AnimatorListener restartAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public final void onAnimationStart(final Animator animator) {
        }

        @Override
        public final void onAnimationEnd(final Animator animator) {
            // The checks run when the delayed task fires, not when the animation ends, so a stop
            // or detach during the 100 ms pause prevents the restart.
            ScanView.this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!ScanView.this.isAttachedToWindow() || ScanView.this.viewPlugin == null || !ScanView.this.viewPlugin.isStarted()) {
                        return;
                    }
                    animator.setStartDelay(0L);
                    animator.start();
                }
            }, 100L);
        }

        @Override
        public final void onAnimationCancel(final Animator animator) {
        }

        @Override
        public final void onAnimationRepeat(final Animator animator) {
        }
    };
    /**
     * Fired by applyCutouts with the visible-view rect of each plugin whose cutout is set, and
     * only when at least one such rect exists; left null, no event is sent.
     */
    public Event<List<Pair<ScanViewPlugin, Rect>>> onCutoutChanged = null;
    /**
     * Receives click events from the feedback overlay, delivered on the UI thread by
     * uiChangeListener; left null, the clicks are dropped.
     */
    public Event<Pair<ScanViewPlugin, UIFeedbackOverlayViewElementEventContent>> onUIFeedbackOverlayViewClickedEvent = null;
    /**
     * Set through setCropRect and reset to null whenever setScanViewPlugin installs a plugin.
     */
    public ALRect cropRect = null;
    public static int defaultWidth;
    private final AttributeSet attributes;
    private final View blinkView;
    /**
     * Makes the license-expiration dialog appear at most once per view: start clears it the first
     * time it shows the dialog.
     */
    private boolean expirationPopupPending = true;
    /**
     * Set only by the timed init and passed to each ScanViewPlugin built from JSON; it stays null
     * if another init overload runs first.
     */
    private AssetContext assetContext = null;
    /**
     * Runs from 0 to 2 over 2500 ms, repeats without end and repaints the feedback view on each
     * frame; a new one is created by each setupFeedbackAnimator call.
     */
    private ValueAnimator feedbackAnimator;
    private AnylineWebView webView;
    /**
     * Resets the animated feedback at a cycle boundary. When resetPending is set, the next repeat
     * cancels the animator, Android's cancel then calls onAnimationEnd, and that handler rewinds
     * the cutout animation and rebuilds the feedback drawable.
     */
    final Animator.AnimatorListener feedbackAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public final void onAnimationStart(final Animator animator) {
        }

        @Override
        public final void onAnimationEnd(final Animator animator) {
            // The flag is cleared after the reset, so each pending request triggers exactly one
            // rebuild.
            if (ScanView.this.resetPending) {
                if (ScanView.this.animationHelper != null) {
                    ScanView.this.animationHelper.getAnimator().setupStartValues();
                }
                ScanView.this.restartFeedback();
                ScanView.this.resetPending = false;
            }
        }

        @Override
        public final void onAnimationCancel(final Animator animator) {
        }

        @Override
        public final void onAnimationRepeat(final Animator animator) {
            // Cancelling here, rather than in place, keeps the reset at the boundary between two
            // 2500 ms cycles.
            if (ScanView.this.resetPending) {
                ScanView.this.feedbackAnimator.cancel();
            }
        }
    };
    /**
     * Turns brightness readings into flash changes; it is null only in edit mode, where the
     * constructor returns before creating it.
     */
    private BrightnessHelper brightnessHelper;
    /**
     * Exists only while the config's flash mode is not NONE; setScanViewConfig creates and removes
     * it.
     */
    private FlashView flashView;
    /**
     * Stays null in edit mode, which is why onMeasure and onLayout check it.
     */
    private CameraView cameraView;
    /**
     * Present only when the first active plugin uses the AnimatedRect feedback style; otherwise
     * webView carries the feedback instead.
     */
    private AnylineFeedbackView feedbackView;
    private CutoutFeedbackAnimation animationHelper;
    private AnylineOverlayView overlayView;
    private ViewPluginBase viewPlugin;
    private ScanViewConfig scanViewConfig;
    private CutoutFeedbackDrawer feedbackDrawable;
    /**
     * Completes when the constructor's camera open finishes; init waits on it before setting a
     * plugin, and start checks isDone before it reapplies web cutouts.
     */
    private ListenableFuture<?> cameraOpenFuture;
    /**
     * Set together with barcodeFormats when a config's options list native barcode formats;
     * subscribePlugin reads both when it chooses a frame source.
     */
    private boolean nativeBarcodeEnabled;
    private List<BarcodeFormat> barcodeFormats;

    public ScanView(final Context context) {
        this(context, null, 0);
    }

    public ScanView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Builds the child views in a fixed order: the blink view first, then, outside edit mode, the
     * camera view, its controller listener, the brightness helper and the blocking camera open.
     */
    public ScanView(final Context context, final AttributeSet attributes, final int defStyleAttr, final int defStyleRes) {
        super(context, attributes, defStyleAttr, defStyleRes);
        this.nativeBarcodeEnabled = false;
        this.barcodeFormats = null;
        // Bridges plugin callbacks to the view. Most callbacks post their work to the view's queue
        // so that view changes run on the UI thread; delayScanTime, plugin start and stop, and
        // overlay enabling run on the calling thread, and setOverlaysEnabled posts its own view
        // changes.
        this.uiChangeListener = new UIChangeListener() {
            private void dispatchElementClicked(final Pair<ScanViewPlugin, UIFeedbackOverlayViewElementEventContent> pair) {
                if (ScanView.this.onUIFeedbackOverlayViewClickedEvent != null) {
                    ScanView.this.onUIFeedbackOverlayViewClickedEvent.eventReceived(pair);
                }
            }

            @Override
            public final void drawVisualFeedback(final ScanViewPlugin scanViewPlugin, final ArrayList<Integer> list) {
                ScanView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        ScanView.showVisualFeedback(ScanView.this, scanViewPlugin, list);
                    }
                });
            }

            @Override
            public final void onCutoutChanged(final List<Pair<ScanViewPlugin, CutoutRect>> list) {
                ScanView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        ScanView.this.applyCutouts(list);
                    }
                });
            }

            @Override
            public final void onUIFeedbackElementClicked(final Pair<ScanViewPlugin, UIFeedbackOverlayViewElementEventContent> pair) {
                ScanView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        dispatchElementClicked(pair);
                    }
                });
            }

            @Override
            public final void delayScanTime(final ScanViewPlugin scanViewPlugin) {
                ScanView.setScanDelay(ScanView.this, scanViewPlugin);
            }

            @Override
            public final void onCutoutVisibility(final ScanViewPlugin scanViewPlugin, final boolean visible) {
                ScanView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        ScanView.updateCutoutVisibility(ScanView.this, scanViewPlugin, visible);
                    }
                });
            }

            @Override
            public final void onBlinkAnimation() {
                ScanView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        ScanView.this.blink();
                    }
                });
            }

            @Override
            public final void onBrightnessUpdate(final int brightness) {
                ScanView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        ScanView.setBrightness(ScanView.this, brightness);
                    }
                });
            }

            @Override
            public final void onScanViewPluginStart(final ScanViewPlugin scanViewPlugin) {
                // A started plugin subscribes to the native barcode provider or to the image
                // provider, as chosen by subscribePlugin.
                ScanView.subscribePlugin(ScanView.this, scanViewPlugin);
            }

            @Override
            public final void onScanViewPluginStop(final ScanViewPlugin scanViewPlugin) {
                // A plugin is unsubscribed from both providers, so it does not matter which one
                // subscribePlugin chose.
                scanViewPlugin.unsubscribeFromImageProvider(ScanView.this.getCameraView());
                scanViewPlugin.unsubscribeFromNativeBarcodeProvider(ScanView.this.getCameraView());
            }

            @Override
            public final void enableOverlaysView(final boolean overlaysEnabled) {
                ScanView.this.setOverlaysEnabled(overlaysEnabled);
            }

            @Override
            public final AnylineOverlayView getOverlaysView() {
                // Returns null until overlays are first enabled, because setOverlaysEnabled
                // creates the overlay view lazily.
                return ScanView.this.overlayView;
            }
        };
        this.attributes = attributes;
        final View blinkView = this.blinkView = new View(this.getContext());
        // A blink is a short white flash.
        blinkView.setVisibility(INVISIBLE);
        blinkView.setBackgroundColor(Color.WHITE);
        // The blink view is added even in edit mode, so it always exists for onMeasure and
        // onLayout.
        this.getContainerView().addView(blinkView);
        // In edit mode no camera, flash logic or brightness helper is created, and the constructor
        // ends here.
        if (this.isInEditMode()) {
            return;
        }
        this.cameraView = new CameraView(context, attributes, defStyleAttr);
        this.getContainerView().addView(this.cameraView);
        // Must follow the creation of the camera view, because it reads
        // cameraView.cameraController.
        this.setupCameraController(context);
        this.setupBrightnessHelper();
        // The camera is opened on a background thread; the constructor waits until it is done.
        final ListenableFuture<?> cameraOpenFuture = MoreExecutors.listeningDecorator(Executors.newCachedThreadPool()).submit(new Runnable() {
            @Override
            public void run() {
                ScanView.this.openCamera();
            }
        });
        // Kept so that init can chain the plugin setup on it and start can check isDone.
        this.cameraOpenFuture = cameraOpenFuture;
        try {
            // Blocks the constructing thread until openCamera returns; the boolean it returns is
            // dropped, because the task is a Runnable.
            cameraOpenFuture.get();
        }
        catch (ExecutionException ex) {
            // A failure while opening the camera, or an interrupt while waiting, leaves the
            // constructor as a RuntimeException.
            throw new RuntimeException(ex);
        }
        catch (InterruptedException interruptedException) {
            throw new RuntimeException(interruptedException);
        }
    }

    /**
     * On the first call it creates the web view with a page-loaded hook that applies the cutouts
     * of the active plugins, and it posts adding the view. On later calls it applies the cutouts
     * of all child plugins right away.
     */
    private void showWebViewFeedback(final Context context) {
        if (this.webView == null) {
            (this.webView = new AnylineWebView(context, new WebViewListener() {
                public final void onPageLoaded() {
                    final ArrayList<Pair<ScanViewPlugin, CutoutRect>> list = new ArrayList<Pair<ScanViewPlugin, CutoutRect>>();
                    for (final ScanViewPlugin scanViewPlugin : ScanView.this.viewPlugin.getActiveScanViewPlugin()) {
                        list.add(new Pair<ScanViewPlugin, CutoutRect>(scanViewPlugin, scanViewPlugin.getCutoutRect()));
                    }
                    ScanView.this.applyCutouts(list);
                }
            })).setBackgroundColor(Color.TRANSPARENT);
            this.webView.setLayerType(LAYER_TYPE_SOFTWARE, null);
            // Posted so that the camera view has been laid out: the web view takes the camera
            // view's width and height and becomes a child of the camera view, not of this view.
            this.post(new Runnable() {
                @Override
                public void run() {
                    final CameraView cameraView = ScanView.this.getCameraView();
                    final int width = cameraView.getWidth();
                    final int height = cameraView.getHeight();
                    final AnylineWebView webView = ScanView.this.webView;
                    if (webView != null) {
                        webView.layout(0, 0, width, height);
                        webView.setLayoutParams(new LayoutParams(width, height));
                        cameraView.addView(webView);
                    }
                }
            });
        }
        else {
            final ArrayList<Pair<ScanViewPlugin, CutoutRect>> list = new ArrayList<Pair<ScanViewPlugin, CutoutRect>>();
            for (final ScanViewPlugin scanViewPlugin : this.viewPlugin.children()) {
                list.add(new Pair<ScanViewPlugin, CutoutRect>(scanViewPlugin, scanViewPlugin.getCutoutRect()));
            }
            this.applyCutouts(list);
        }
    }

    /**
     * Shows the white view for 30 ms and then hides it again through a delayed post on the blink
     * view.
     */
    private void blink() {
        this.blinkView.setVisibility(VISIBLE);
        this.blinkView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ScanView.this.blinkView.setVisibility(INVISIBLE);
            }
        }, 30L);
    }

    /**
     * Replaces the feedback animator and posts layoutFeedbackView, which needs this view's final
     * bounds to size the feedback view.
     */
    private void setupFeedbackAnimator() {
        this.feedbackAnimator = createFeedbackAnimator(this.feedbackView);
        // The animator stops only through cancel, which the reset path relies on.
        this.feedbackAnimator.setRepeatCount(ValueAnimator.INFINITE);
        this.feedbackAnimator.addListener(this.feedbackAnimatorListener);
        this.post(new Runnable() {
            @Override
            public void run() {
                ScanView.this.layoutFeedbackView();
            }
        });
    }

    /**
     * Rebuilds the animated cutout: it stops the cutout animation if it is running, clears the
     * drawn cutouts, rewinds the animation and adds a new drawable built from the first active
     * plugin's cutout config. When feedbackView is set, animationHelper and a first active plugin
     * must also exist.
     */
    private void restartFeedback() {
        if (this.feedbackView != null) {
            if (this.animationHelper.getAnimator().isRunning()) {
                this.animationHelper.stopAnimation();
            }
            this.feedbackView.clearCutouts();
            this.animationHelper.resetAnimation();
            this.feedbackView.addCutout(this.feedbackDrawable = new CutoutFeedbackDrawer(this.feedbackView, this.animationHelper, this.viewPlugin.getFirstActiveScanViewPlugin().scanViewPluginConfig.cutoutConfig));
        }
    }


    private boolean openCamera() {
        return this.getCameraView().openCameraInBackground();
    }

    /**
     * The update listener repaints the feedback view for every value below 2.0; the frame that
     * reaches exactly 2.0, at the end of a cycle, is not repainted.
     */
    private static ValueAnimator createFeedbackAnimator(final AnylineFeedbackView anylineFeedbackView) {
        final ValueAnimator animator = ValueAnimator.ofFloat(new float[] { 0.0f, 2.0f });
        animator.setDuration(2500L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
                if (Float.compare((float)valueAnimator.getAnimatedValue(), 2.0f) < 0) {
                    anylineFeedbackView.invalidate();
                }
            }
        });
        return animator;
    }

    /**
     * Runs only when the license check asks for a watermark and the plugin's cutout has a surface
     * rect. Any existing watermark is removed first, so at most one remains. With one child plugin
     * the icon is placed near the cutout. With several it is placed by the flash button's
     * alignment.
     */
    private void showWatermark(final ScanViewPlugin scanViewPlugin) {
        if (LicenseCheck.getInstance().showWatermark()) {
            final CutoutRect cutoutRect = scanViewPlugin.getCutoutRect();
            if (cutoutRect != null && cutoutRect.rectOnSurface != null) {
                final ViewGroup containerView = this.getContainerView();
                // This counts all child plugins, not only the active ones.
                final boolean singlePlugin = this.viewPlugin.children().size() == 1;
                final FlashIconView existingView = getWaterMarkView();
                if (existingView != null) {
                    containerView.removeView(existingView);
                }
                final FlashIconView view = new FlashIconView(this.getContext());
                containerView.addView(view);
                if (singlePlugin) {
                    final RectF rectF = new RectF(cutoutRect.rectOnVisibleView);
                    final float strokeWidth = scanViewPlugin.scanViewPluginConfig.cutoutConfig.strokeWidth;
                    // The rect shrinks horizontally and grows vertically by the stroke width.
                    // Example: x 100..500 and y 200..400 with a stroke of 4 become x 104..496 and
                    // y 196..404.
                    rectF.inset(strokeWidth, -strokeWidth);
                    view.placeNearRect(rectF);
                }
                else {
                    FlashConfig.FlashAlignment alignment;
                    if (this.scanViewConfig.flashConfig != null) {
                        alignment = this.scanViewConfig.flashConfig.getAlignment();
                    }
                    else {
                        // With several plugins and no flash config, the watermark is placed as
                        // for a flash button at the bottom right, which puts it at the top right.
                        alignment = FlashConfig.FlashAlignment.BOTTOM_RIGHT;
                    }
                    view.placeAtAlignment(alignment);
                }
            }
        }
    }

    /**
     * Each existing child gets the same measure specs as this view, so every one is measured to
     * fill the whole view.
     */
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.blinkView.measure(widthMeasureSpec, heightMeasureSpec);
        if (this.cameraView != null) {
            this.cameraView.measure(widthMeasureSpec, heightMeasureSpec);
        }
        if (this.flashView != null) {
            this.flashView.measure(widthMeasureSpec, heightMeasureSpec);
        }
        if (this.overlayView != null) {
            this.overlayView.measure(widthMeasureSpec, heightMeasureSpec);
        }
        final View waterMarkView = this.getWaterMarkView();
        if (waterMarkView != null) {
            waterMarkView.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * The percentage scale is 100 %, so the rect always covers the full bounds. Example: 1080 by
     * 1920 gives scaledWidth 1080, a zero offset and a rect of (0, 0, 1080, 1920).
     */
    @SuppressLint("DrawAllocation")
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        final int width = right - left;
        final int height = bottom - top;
        final int scaledWidth = width * 100 / 100;
        final int scaledHeight = height * 100 / 100;
        final Rect rect = new Rect((width - scaledWidth) / 2, (height - scaledHeight) / 2, width - (width - scaledWidth) / 2, height - (height - scaledHeight) / 2);
        this.blinkView.layout(0, 0, width, height);
        if (this.cameraView != null) {
            this.cameraView.layout(rect.left, rect.top, rect.right, rect.bottom);
            if (this.overlayView != null) {
                // The overlay gets the camera view's own layout fields as its camera rect, set
                // after the camera view has been laid out in this pass.
                this.overlayView.setCameraViewRect(new ALRect(this.cameraView.layoutLeft, this.cameraView.layoutTop, this.cameraView.layoutRight, this.cameraView.layoutBottom));
            }
        }
        if (this.overlayView != null) {
            // With the full-size rect these margins are 0.
            this.overlayView.setMarginLeft(rect.left);
            this.overlayView.setMarginTop(rect.top);
            this.overlayView.layout(0, 0, width, height);
        }
        if (this.flashView != null) {
            this.flashView.layout(0, 0, width, height);
        }
        final View waterMarkView = this.getWaterMarkView();
        if (waterMarkView != null) {
            waterMarkView.layout(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    /**
     * Releases the plugin in the same order as setScanViewPlugin: it unsubscribes from both
     * providers, then stops and disposes the plugin. It also stops the brightness helper. The
     * plugin field itself is kept.
     */
    protected void onDetachedFromWindow() {
        if (this.viewPlugin != null) {
            this.viewPlugin.unsubscribeFromImageProvider(this.getCameraView());
            this.viewPlugin.unsubscribeFromNativeBarcodeProvider(this.getCameraView());
            this.viewPlugin.stop();
            this.viewPlugin.dispose();
        }
        if (this.brightnessHelper != null) {
            this.brightnessHelper.stop();
        }
        super.onDetachedFromWindow();
    }

    /**
     * When the camera controller's listener fires, it hands the controller to the flash view if a
     * flash view exists at that moment; the context parameter is not read.
     */
    protected void setupCameraController(final Context context) {
        this.cameraView.cameraController.setCameraControllerListener(() -> {
            if (ScanView.this.flashView != null) {
                ScanView.this.flashView.setCameraController(ScanView.this.cameraView.cameraController);
            }
        });
    }

    protected void setupBrightnessHelper() {
        // TOO_BRIGHT passes false and TOO_DARK passes true to setFlashOnIfAuto. Any other feedback
        // value leaves the flash alone, and without a flash view every reading is ignored.
        this.brightnessHelper = new BrightnessHelper(brightnessFeedback -> {
            if (ScanView.this.flashView == null) {
                return;
            }
            switch (brightnessFeedback) {
                case TOO_BRIGHT:
                    ScanView.this.flashView.setFlashOnIfAuto(false);
                    break;
                case TOO_DARK:
                    ScanView.this.flashView.setFlashOnIfAuto(true);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Returns the view itself, so every child added through it becomes a direct child of this
     * ViewGroup.
     */
    public ViewGroup getContainerView() {
        return this;
    }

    public CameraView getCameraView() {
        return this.cameraView;
    }

    public FlashView getFlashView() {
        return this.flashView;
    }

    /**
     * Copies the preferred preview and picture sizes, zoom, focal length and lens facings into the
     * camera view's preferred config. It then creates, updates or removes the flash view to match
     * the flash mode.
     */
    public void setScanViewConfig(final ScanViewConfig scanViewConfig) {
        this.scanViewConfig = scanViewConfig;
        final CameraConfig cameraConfig = scanViewConfig.cameraConfig;
        final io.anyline2.camera.CameraConfig preferredCameraConfig = this.getCameraView().getPreferredCameraConfig();
        preferredCameraConfig.setPreviewSize(new CameraSize(cameraConfig.getPreferredPreviewWidth(), cameraConfig.getPreferredPreviewHeight()));
        preferredCameraConfig.setHighResolutionPictureSize(new CameraSize(cameraConfig.getPreferredPictureWidth(), cameraConfig.getPreferredPictureHeight()));
        preferredCameraConfig.setZoomGestureEnabled(cameraConfig.isZoomGestureEnabled());
        preferredCameraConfig.setZoomRatio(cameraConfig.getZoomRatio());
        preferredCameraConfig.setMaxZoomRatio(cameraConfig.getMaxZoomRatio());
        preferredCameraConfig.setFocalLength(cameraConfig.getFocalLength());
        preferredCameraConfig.setMaxFocalLength(cameraConfig.getMaxFocalLength());
        preferredCameraConfig.setLensFacing(cameraConfig.getDefaultLensFacing());
        preferredCameraConfig.setFallbackLensFacings(cameraConfig.getFallbackLensFacings());
        this.getCameraView().setPreferredCameraConfig(preferredCameraConfig);
        if (this.scanViewConfig == null) {
            return;
        }
        final FlashConfig flashConfig = this.scanViewConfig.flashConfig;
        if (flashConfig.getMode() != FlashConfig.FlashMode.NONE) {
            if (this.flashView == null) {
                (this.flashView = new FlashView(this.getContext(), flashConfig)).setVisibility(VISIBLE);
                this.getContainerView().addView(this.flashView);
                this.getContainerView().bringChildToFront(this.flashView);
                // The elevation, together with bringChildToFront, draws the flash button above
                // siblings with a lower Z.
                this.flashView.setTranslationZ(3.0f);
            }
            this.flashView.setAutoModeEnabled(flashConfig.getMode() == FlashConfig.FlashMode.AUTO);
        }
        else {
            if (this.flashView != null) {
                this.getContainerView().removeView(this.flashView);
                this.flashView = null;
            }
        }
    }

    public ViewPluginBase getScanViewPlugin() {
        return this.viewPlugin;
    }

    /**
     * The previous plugin is torn down before the new one is installed. Cutout setup runs only
     * when no feedback view or web view exists yet and the new plugin's first active plugin has a
     * config; later plugins reuse the existing feedback.
     */
    public void setScanViewPlugin(final ViewPluginBase viewPlugin) {
        this.cropRect = null;
        if (this.viewPlugin != null) {
            this.viewPlugin.unsubscribeFromImageProvider(this.getCameraView());
            this.viewPlugin.unsubscribeFromNativeBarcodeProvider(this.getCameraView());
            this.viewPlugin.stop();
            this.viewPlugin.dispose();
        }
        (this.viewPlugin = viewPlugin).setUIChangeListener(this.uiChangeListener);
        final ScanViewPlugin firstActiveScanViewPlugin = viewPlugin.getFirstActiveScanViewPlugin();
        if (firstActiveScanViewPlugin != null && firstActiveScanViewPlugin.scanViewPluginConfig != null && this.webView == null && this.feedbackView == null) {
            this.initCutouts();
        }
    }

    public BrightnessHelper.BrightnessFeedback getBrightnessFeedBack() {
        return this.brightnessHelper.getBrightnessFeedback();
    }

    /**
     * First refreshes the feedback: the animated feedback is restarted, and web cutouts are
     * reapplied only once the camera has opened. Then it starts the brightness helper and the
     * plugin, either right away or, the first time the license asks for a popup, when a dialog
     * button is clicked. Without a plugin it refreshes the feedback and then throws.
     */
    public void start() {
        if (this.feedbackView != null) {
            this.restartFeedback();
        }
        else if (this.webView != null && this.viewPlugin != null && this.cameraOpenFuture != null && this.cameraOpenFuture.isDone()) {
            final ArrayList<Pair<ScanViewPlugin, CutoutRect>> list = new ArrayList<Pair<ScanViewPlugin, CutoutRect>>();
            for (final ScanViewPlugin scanViewPlugin : this.viewPlugin.children()) {
                list.add(new Pair<ScanViewPlugin, CutoutRect>(scanViewPlugin, scanViewPlugin.getCutoutRect()));
            }
            this.applyCutouts(list);
        }
        if (this.viewPlugin != null) {
            if (LicenseCheck.getInstance().showPopup() && this.expirationPopupPending) {
                this.expirationPopupPending = false;
                // Until the dialog is answered, neither the brightness helper nor the plugin is
                // started.
                LicenseExpirationHelper.showExpirationDialog(this.getContext(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int which) {
                        if (ScanView.this.brightnessHelper != null) {
                            ScanView.this.brightnessHelper.start(ScanView.this.getContext());
                        }
                        synchronized (ScanView.this.lock) {
                            if (ScanView.this.viewPlugin != null) {
                                try {
                                    ScanView.this.viewPlugin.start();
                                }
                                catch (RuntimeException ex) {
                                    throw new RuntimeException(ex);
                                }
                            }
                        }
                    }
                });
            }
            else {
                if (this.brightnessHelper != null) {
                    this.brightnessHelper.start(this.getContext());
                }
                synchronized (this.lock) {
                    if (this.viewPlugin != null) {
                        try {
                            this.viewPlugin.start();
                        }
                        catch (RuntimeException ex) {
                            throw new RuntimeException(ex);
                        }
                    }
                }
            }
            return;
        }
        throw new RuntimeException("Plugin was not initialized");
    }

    /**
     * Stops the plugin and the brightness helper and leaves all feedback views in place; it throws
     * when no plugin is set.
     */
    public void stop() {
        if (this.viewPlugin != null) {
            this.viewPlugin.stop();
            if (this.brightnessHelper != null) {
                this.brightnessHelper.stop();
            }
            return;
        }
        throw new RuntimeException("Plugin was not initialized");
    }

    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
    }

    /**
     * Sends the points to the web view tagged with the plugin's id; it does nothing under animated
     * feedback.
     */
    public void drawShape(final List<PointF> list) {
        if (this.webView != null) {
            this.webView.drawDocument(list, this.viewPlugin.id());
        }
    }

    /**
     * Does nothing until the camera view has a size and the frame size is known. It then has the
     * plugin compute its cutout and crop bounds from the frame size, view size and scale, and sets
     * the preview crop gravity from the cutout alignment: Top gives 1, Bottom gives 2, and
     * TopHalf, Center and BottomHalf give 0.
     */
    public void updateCutoutView(final ScanViewPlugin scanViewPlugin) {
        if (this.getCameraView().getFrameHeight() == 0 || scanViewPlugin == null) {
            return;
        }
        final CameraView cameraView = this.getCameraView();
        final int width = cameraView.getWidth();
        final int height = cameraView.getHeight();
        if (width != 0 && height != 0 && cameraView.getFrameWidth() != 0 && cameraView.getFrameHeight() != 0) {
            scanViewPlugin.calcCutOutAndImageCropBounds(this.getContext(), cameraView.getFrameWidth(), cameraView.getFrameHeight(), width, height, cameraView.getScale());

            if (scanViewPlugin.getCutoutRect() == null) {
                return;
            }

            switch (scanViewPlugin.getCutoutRect().getCutoutConfig().alignment) {
                case Top:
                    cameraView.setPreviewCropGravity(1);
                    break;
                case TopHalf:
                case Center:
                case BottomHalf:
                    cameraView.setPreviewCropGravity(0);
                    break;
                case Bottom:
                    cameraView.setPreviewCropGravity(2);
                    break;
            }
        }
    }

    /**
     * Passes the levels to the brightness helper, which must exist; it does not exist in edit
     * mode.
     */
    protected void setLevelsForAutoFlash(final int brightnessLowLevel, final int brightnessHighLevel, final int ambientLightLowLevel, final int ambientLightHighLevel) {
        this.brightnessHelper.setLevelsForAutoFlash(brightnessLowLevel, brightnessHighLevel, ambientLightLowLevel, ambientLightHighLevel);
    }

    protected void setCountsForAutoFlash(final int brightnessLowCount, final int brightnessHighCount, final int ambientLightLowCount, final int ambientLightHighCount) {
        this.brightnessHelper.setCountsForAutoFlash(brightnessLowCount, brightnessHighCount, ambientLightLowCount, ambientLightHighCount);
    }
    public void setCropRect( ALRect cropRect) {
        this.cropRect = cropRect;
    }
    /**
     * Fetches the project config on a single worker thread using the asset context, waiting at
     * most timeoutSeconds. Example: a value of 0 or -3 becomes 5 seconds. The "viewConfig" string
     * is then parsed and given to init(JSONObject); if that value is missing or malformed, the
     * JSON parse fails and the error is reported as an ExecutionException.
     */
    public void init(final AssetContext assetContext, int timeoutSeconds) throws InterruptedException, TimeoutException, ExecutionException {
        this.assetContext = assetContext;
        if (timeoutSeconds <= 0) {
            timeoutSeconds = 5;
        }
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        final Future<String> projectConfigFuture = executor.submit(new Callable<String>() {
            public String call() {
                final NetworkImplementation networkImplementation = NetworkInterfaceProvider.INSTANCE.provideNetworkInterface();
                return TrainerUtil.getProjectConfig(TrainerUtil.parseContext(assetContext.toJSONObject().toString()), networkImplementation);
            }
        });
        try {
            // The worker only fetches; the view is configured on the calling thread.
            final String projectConfig = projectConfigFuture.get(timeoutSeconds, TimeUnit.SECONDS);
            try {
                init(new JSONObject(new JSONObject(projectConfig).optString("viewConfig")));
            }
            catch (JSONException ex) {
                throw new ExecutionException(ex);
            }
        }
        catch (TimeoutException timeoutException) {
            // On timeout the task is cancelled with an interrupt before the exception is rethrown;
            // shutdown in finally lets the worker thread end in every case.
            projectConfigFuture.cancel(true);
            throw timeoutException;
        }
        finally {
            executor.shutdown();
        }
    }

    /**
     * Runtime errors are logged and rethrown unchanged. IOException and any other checked
     * exception, such as malformed JSON, are wrapped.
     */
    public void init(final @NonNull String configFileName) {
        try {
            // Reads the named asset as JSON and hands it to init(JSONObject).
            this.init(AssetUtil.getAnylineAssetsJson(this.getContext(), configFileName));
        }
        catch (RuntimeException ex) {
            Log.e(ScanView.class.getName(), "Invalid JSON File: " + ex.getMessage());
            throw ex;
        }
        catch (IOException ioException) {
            throw new RuntimeException(ioException);
        }
        catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Applies the view config first, then builds a ViewPluginComposite when the
     * "viewPluginCompositeConfig" key is present and a ScanViewPlugin otherwise. Barcode format
     * names go through valueOf, so an unknown name throws IllegalArgumentException, which is
     * logged and wrapped. A checked exception, such as a JSONException from reading a format name,
     * is only printed, and the method returns normally.
     */
    public void init(final @NonNull JSONObject jsonObject) {
        try {
            this.setScanViewConfig(new ScanViewConfig(this.getContext(), jsonObject));
            final ViewPluginBase viewPlugin = (jsonObject.has("viewPluginCompositeConfig") ? new ViewPluginComposite(jsonObject) : new ScanViewPlugin(jsonObject, this.assetContext));
            final JSONObject options = jsonObject.optJSONObject("options");
            if (options != null) {
                final JSONArray formatNames = options.optJSONArray("nativeBarcodeScanningFormats");
                if (formatNames != null) {
                    final ArrayList<BarcodeFormat> barcodeFormats = new ArrayList<BarcodeFormat>();
                    for (int i = 0; i < formatNames.length(); ++i) {
                        barcodeFormats.add(BarcodeFormat.valueOf(formatNames.getString(i)));
                    }
                    this.nativeBarcodeEnabled = true;
                    this.barcodeFormats = barcodeFormats;
                }
            }
            // setScanViewPlugin runs through the direct executor once the camera-open future has
            // completed; that future is already done after the constructor's wait.
            Futures.whenAllComplete(new ListenableFuture[] { this.cameraOpenFuture }).run(new Runnable() {
                @Override
                public void run() {
                    ScanView.this.setScanViewPlugin(viewPlugin);
                }
            }, MoreExecutors.directExecutor());
        }
        catch (RuntimeException ex) {
            Log.e(ScanView.class.getName(), "Invalid JSON File: " + ex.getMessage());
            throw new RuntimeException(ex);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Behaves like init(String), but wraps any runtime exception once more.
     */
    public void setScanConfig(final String pathFile) {
        try {
            this.init(pathFile);
        }
        catch (RuntimeException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Prints any exception, including the runtime ones init(JSONObject) rethrows, so this overload
     * never throws.
     */
    public void setScanConfig(final JSONObject jsonObject) {
        try {
            this.init(jsonObject);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isNativeBarcodeDetectionEnabled() {
        return this.nativeBarcodeEnabled;
    }

    /**
     * For each pair it recomputes the plugin's cutout, refreshes the watermark and collects the
     * pair's visible-view rect when the pair has one. Example: with two plugins, one of which has
     * a null cutout, the event gets one pair. The web view is then re-initialized with the current
     * plugin.
     */
    private void applyCutouts(final List<Pair<ScanViewPlugin, CutoutRect>> list) {
        final ArrayList<Pair<ScanViewPlugin, Rect>> rects = new ArrayList<Pair<ScanViewPlugin, Rect>>();
        for (final Pair<ScanViewPlugin, CutoutRect> pair : list) {
            this.updateCutoutView(pair.first);
            this.showWatermark(pair.first);
            if (pair.second != null) {
                rects.add(new Pair<ScanViewPlugin, Rect>(pair.first, pair.second.rectOnVisibleView));
            }
        }
        if (this.webView != null) {
            this.webView.initConfig(this.viewPlugin);
        }
        if (this.onCutoutChanged != null && rects.size() > 0) {
            this.onCutoutChanged.eventReceived(rects);
        }
    }
    /**
     * Assigned in the constructor and given to each plugin that setScanViewPlugin installs.
     */
    private final UIChangeListener uiChangeListener;
    /**
     * Read by feedbackAnimatorListener to decide whether the next repeat should reset the animated
     * feedback.
     */
    private boolean resetPending;

    /**
     * Posted so that it runs after layout. It skips the work when the camera has no controller,
     * computes any missing cutouts, and picks animated or web feedback from the first active
     * plugin's style alone.
     */
    private void initCutouts() {
        this.post(new Runnable() {
                @Override
                public void run() {
                    if (ScanView.this.getCameraView().cameraController == null) {
                        return;
                    }
                    for (final ScanViewPlugin scanViewPlugin : ScanView.this.viewPlugin.children()) {
                        if (scanViewPlugin.getCutoutRect() == null) {
                            ScanView.this.updateCutoutView(scanViewPlugin);
                        }
                    }
                    if (ScanView.this.viewPlugin.getFirstActiveScanViewPlugin().scanViewPluginConfig.scanFeedbackConfig.feedbackStyle == ScanFeedbackConfig.ScanFeedbackStyle.AnimatedRect) {
                        showAnimatedFeedback();
                    }
                    else {
                        showWebViewFeedback(ScanView.this.getContext());
                    }
                }
            });
    }

    /**
     * Returns the first FlashIconView child, or null; showWatermark keeps at most one such child.
     */
    private FlashIconView getWaterMarkView() {
        final ViewGroup containerView = this.getContainerView();
        for (int i = 0; i < containerView.getChildCount(); ++i) {
            if (containerView.getChildAt(i) instanceof FlashIconView) {
                return (FlashIconView)containerView.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * The overlay view is created on the first enable and kept when overlays are disabled. The
     * posted task removes the first overlay child, and on enable it adds the overlay back on top
     * and copies the camera frame size, so at most one overlay child exists.
     */
    private void setOverlaysEnabled(final boolean enabled) {
        if (this.overlayView == null && enabled) {
            this.overlayView = new AnylineOverlayView(this.getContext());
        }
        this.post(new Runnable() {
            @Override
            public void run() {
                final ViewGroup containerView = ScanView.this.getContainerView();
                for (int i = 0; i < containerView.getChildCount(); ++i) {
                    if (containerView.getChildAt(i) instanceof AnylineOverlayView) {
                        containerView.removeView(containerView.getChildAt(i));
                        break;
                    }
                }
                if (enabled) {
                    containerView.addView(ScanView.this.overlayView);
                    containerView.bringChildToFront(ScanView.this.overlayView);
                    final CameraView cameraView = ScanView.this.getCameraView();
                    if (cameraView != null) {
                        ScanView.this.overlayView.setFrameWidth(cameraView.getFrameWidth());
                        ScanView.this.overlayView.setFrameHeight(cameraView.getFrameHeight());
                    }
                }
            }
        });
    }

    /**
     * If the feedback view already exists, the current drawable is shown again and the cutouts are
     * reapplied; otherwise the view is created. In both cases a new cutout animation, drawable and
     * feedback animator replace the previous ones. The view is added to the container later, by
     * the layout task that setupFeedbackAnimator posts.
     */
    private void showAnimatedFeedback() {
        if (this.feedbackView != null) {
            this.feedbackView.clearCutouts();
            this.feedbackView.addCutout(this.feedbackDrawable);
            final ArrayList<Pair<ScanViewPlugin, CutoutRect>> list = new ArrayList<Pair<ScanViewPlugin, CutoutRect>>();
            for (final ScanViewPlugin scanViewPlugin : this.viewPlugin.children()) {
                list.add(new Pair<ScanViewPlugin, CutoutRect>(scanViewPlugin, scanViewPlugin.getCutoutRect()));
            }
            this.applyCutouts(list);
        }
        else {
            this.feedbackView = new AnylineFeedbackView(this.getContext(), this.attributes);
        }
        this.animationHelper = new CutoutFeedbackAnimation(this.feedbackView);
        this.feedbackDrawable = new CutoutFeedbackDrawer(this.feedbackView, this.animationHelper, this.viewPlugin.getFirstActiveScanViewPlugin().scanViewPluginConfig.cutoutConfig);
        // Hooks the looping restart onto the cutout animation that was just created.
        this.animationHelper.getAnimator().addListener(this.restartAnimatorListener);
        this.setupFeedbackAnimator();
    }

    /**
     * Sizes the feedback view to the container's full bounds, copies the camera's frame size and
     * scale, and rebuilds the drawable. restartFeedback clears the drawable that was just added
     * and installs a fresh one. The cutouts of the active plugins are then applied.
     */
    private void layoutFeedbackView() {
        final ViewGroup containerView = this.getContainerView();
        final int left = containerView.getLeft();
        final int top = containerView.getTop();
        final int right = containerView.getRight();
        final int bottom = containerView.getBottom();
        final int width = right - left;
        final int height = bottom - top;
        final int scaledWidth = width * 100 / 100;
        final int scaledHeight = height * 100 / 100;
        final Rect rect = new Rect((width - scaledWidth) / 2, (height - scaledHeight) / 2, width - (width - scaledWidth) / 2, height - (height - scaledHeight) / 2);
        if (this.feedbackView != null) {
            this.feedbackView.layout(rect.left, rect.top, rect.right, rect.bottom);
            this.feedbackView.setLayoutParams(new LayoutParams(rect.right - rect.left, rect.bottom - rect.top));
            this.feedbackView.clearCutouts();
            final CameraView cameraView = this.getCameraView();
            if (cameraView != null) {
                this.feedbackView.frameWidth = cameraView.getFrameWidth();
                this.feedbackView.frameHeight = cameraView.getFrameHeight();
                this.feedbackView.scale = cameraView.getScale();
            }
            this.feedbackView.addCutout(this.feedbackDrawable);
            this.restartFeedback();
            final ArrayList<Pair<ScanViewPlugin, CutoutRect>> list = new ArrayList<Pair<ScanViewPlugin, CutoutRect>>();
            for (final ScanViewPlugin scanViewPlugin : this.viewPlugin.getActiveScanViewPlugin()) {
                list.add(new Pair<ScanViewPlugin, CutoutRect>(scanViewPlugin, scanViewPlugin.getCutoutRect()));
            }
            this.applyCutouts(list);
            // The view is added only when no feedback view is a child yet, so repeated layouts do
            // not add it twice.
            for (int i = 0; i < this.getContainerView().getChildCount(); ++i) {
                if (this.getContainerView().getChildAt(i) instanceof AnylineFeedbackView) {
                    return;
                }
            }
            this.getContainerView().addView(this.feedbackView);
            final FlashIconView waterMarkView = this.getWaterMarkView();
            // Keeps the watermark drawn above the newly added feedback view.
            if (waterMarkView != null) {
                waterMarkView.bringToFront();
            }
        }
    }

    /**
     * Forwards the plugin's start-scan delay to the web view under the plugin's id; a NaN or zero
     * delay, or animated feedback, sends nothing.
     */
    static  void setScanDelay(final ScanView scanView, final ScanViewPlugin scanViewPlugin) {
        final double startScanDelay = scanViewPlugin.scanViewPluginConfig.scanPluginConfig.getStartScanDelay();
        if (!Double.isNaN(startScanDelay) && startScanDelay != 0.0 && scanView.webView != null) {
            scanView.webView.setScanDelayTime(startScanDelay, scanViewPlugin.id());
        }
    }

    /**
     * Barcode plugins use the native barcode provider with the recorded formats only when native
     * detection is enabled from the config; every other plugin receives camera frames.
     */
    static  void subscribePlugin(final ScanView scanView, final ScanViewPlugin scanViewPlugin) {
        if (scanViewPlugin.scanPlugin.getType() == ScanController.PluginType.BARCODE && scanView.nativeBarcodeEnabled) {
            scanViewPlugin.subscribeToNativeBarcodeProvider(scanView.getCameraView(), scanView.barcodeFormats);
        }
        else {
            scanViewPlugin.subscribeToImageProvider(scanView.getCameraView());
        }
    }

    static  void setBrightness(final ScanView scanView, final int brightness) {
        if (scanView.brightnessHelper != null) {
            scanView.brightnessHelper.updateBrightness(brightness);
        }
    }

    /**
     * Always refreshes the watermark. Web feedback shows or hides the plugin's cutout by id, while
     * animated feedback only clears its cutouts when the cutout is hidden, and a later restart
     * draws them again.
     */
    static  void updateCutoutVisibility(final ScanView scanView, final ScanViewPlugin scanViewPlugin, final boolean visible) {
        scanView.showWatermark(scanViewPlugin);
        if (scanView.webView != null) {
            scanView.webView.updateCutouts(scanViewPlugin.id(), visible);
        }
        else if (scanView.feedbackView != null && !visible) {
            scanView.feedbackView.clearCutouts();
        }
    }

    /**
     * Under animated feedback it removes the cutout drawable if it is currently drawn. For Rect
     * and ContourRect styles with a cutout, it turns the values into outline points and sends them
     * to the web view.
     */
    static  void showVisualFeedback(final ScanView scanView, final ScanViewPlugin scanViewPlugin, final ArrayList<Integer> list) {
        final ScanFeedbackConfig.ScanFeedbackStyle feedbackStyle = scanViewPlugin.scanViewPluginConfig.scanFeedbackConfig.feedbackStyle;
        if (feedbackStyle == ScanFeedbackConfig.ScanFeedbackStyle.AnimatedRect && scanView.feedbackView != null) {
            if (scanView.feedbackView.getCutoutList().contains(scanView.feedbackDrawable)) {
                scanView.feedbackView.clearCutouts();
            }
        }
        else if ((feedbackStyle == ScanFeedbackConfig.ScanFeedbackStyle.Rect || feedbackStyle == ScanFeedbackConfig.ScanFeedbackStyle.ContourRect) && scanViewPlugin.getCutoutRect() != null && scanViewPlugin.scanViewPluginConfig.scanFeedbackConfig != null) {
            final List<ALPoint> objectToOutline = ScanViewUtil.objectToOutline(list);
            final String id = scanViewPlugin.id();
            // The outline is drawn only while the plugin is started and web feedback is present;
            // a composite whose first plugin uses animated feedback has none.
            if (scanViewPlugin.isStarted() && scanView.webView != null) {
                final ArrayList<PointF> outline = new ArrayList<PointF>();
                for (final ALPoint alPoint : objectToOutline) {
                    outline.add(new PointF(alPoint.x, alPoint.y));
                }
                // Passes the camera's scale width, the plugin's scale, the cutout's crop offsets
                // on the view, the feedback style and the visible cutout rect, so that the web
                // view can place the outline.
                scanView.webView.drawFeedback(outline, null, scanView.getCameraView().getScaleWidth(), scanViewPlugin.scanViewPluginConfig.scale, null, id, scanViewPlugin.getCutoutRect().getCutoutCropOffsetOnViewX(), scanViewPlugin.getCutoutRect().getCutoutCropOffsetOnViewY(), scanViewPlugin.scanViewPluginConfig.scanFeedbackConfig.feedbackStyle, scanViewPlugin.getCutoutRect().rectOnVisibleView);
            }
        }
    }

    /** Hears when the feedback page has loaded. AnylineWebView calls it through this type. */
    interface WebViewListener extends AnylineWebView.Listener {
        void onPageLoaded();
    }
}
