/*
 * Runs the android.hardware.Camera API behind a SurfaceView child. openCameraInBackground picks a
 * lens from the preferred config, sizes the preview and registers this view as the preview
 * callback, while surfaceCreated and surfaceDestroyed track the holder; whichever side comes
 * second attaches the camera to the surface. onPreviewFrame decodes each frame with ZXing once per
 * native barcode listener, using that listener's formats, then wraps it for each image listener.
 * onLayout scales the surface to cover the view and publishes the shown corner in layoutLeft and
 * layoutTop. Camera state changes are synchronized on the view, and the listener collections are
 * concurrent.
 */
package io.anyline2.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.anyline.plugin.barcode.BarcodeFormat;
import io.anyline.plugin.result.BarcodeResult;
import io.anyline2.Event;
import io.anyline2.image.AnylineImage;
import io.anyline2.image.ImageProvider;
import io.anyline2.image.NativeBarcodeProvider;
import io.anyline2.model.AnylineYuvImage;

/**
 * Shows the camera preview, scaled to fill the view and cropped, and hands each NV21 preview frame
 * to its image listeners, and the barcodes found in it to its native barcode listeners.
 */
public class CameraView extends ViewGroup implements ImageProvider, NativeBarcodeProvider, Camera.PreviewCallback, SurfaceHolder.Callback {

    /**
     * Given each opened camera, and null on close, so its torch calls act on the current camera.
     */
    public final CameraController cameraController = new CameraController();
    /**
     * The preview's top-left corner in the parent's coordinates, set in onLayout; right and bottom
     * are the view's own edges.
     */
    public int layoutLeft;
    public int layoutTop;
    public int layoutRight;
    public int layoutBottom;

    private final SurfaceView surfaceView;
    private final List<Event<AnylineImage>> imageListeners = new CopyOnWriteArrayList<>();
    /**
     * Each barcode listener mapped to its formats; an empty list means any format.
     */
    private final Map<Event<Pair<AnylineYuvImage, BarcodeResult>>, List<BarcodeFormat>> barcodeListeners = new ConcurrentHashMap<>();
    private CameraConfig preferredCameraConfig = new CameraConfig();
    /**
     * Null while closed; only openCameraInBackground sets it and only closeCamera clears it.
     */
    private Camera camera;
    /**
     * Lens of the open camera, compared with a new config's lens to decide whether to reopen.
     */
    private CameraFeatures.LensFacing openLensFacing;
    private SurfaceHolder surfaceHolder;
    /**
     * Preview size the camera was set to, zero until a camera opens; frames and the scale are read
     * with it.
     */
    private int frameWidth;
    private int frameHeight;
    /**
     * Values 0, 1 and 2 are described at setPreviewCropGravity; any other value centres like 0.
     */
    private int previewCropGravity;

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView);
    }

    /**
     * Opens the preferred lens, else the first fallback lens found, and starts the preview. Returns
     * false when the device has none of them.
     */
    public synchronized boolean openCameraInBackground() {
        // Releases any open camera first, so switching lenses never holds two cameras.
        closeCamera();
        List<CameraFeatures.LensFacing> lenses = new ArrayList<>();
        lenses.add(preferredCameraConfig.getLensFacing());
        lenses.addAll(preferredCameraConfig.getFallbackLensFacings());
        for (CameraFeatures.LensFacing lens : lenses) {
            // Anything but FRONT counts as the back-facing constant.
            int facing = lens == CameraFeatures.LensFacing.FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Takes the first camera id with that facing; with one back camera at id 0, BACK opens
            // id 0 and FRONT finds none.
            for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
                Camera.getCameraInfo(id, info);
                if (info.facing == facing) {
                    camera = Camera.open(id);
                    openLensFacing = lens;
                    // The size is set before the preview starts, just as setPreferredCameraConfig
                    // stops the preview around applyConfig.
                    applyConfig();
                    camera.setPreviewCallback(this);
                    // With no surface yet, surfaceCreated attaches the camera later.
                    if (surfaceHolder != null) {
                        setPreviewDisplay();
                    }
                    camera.startPreview();
                    // The controller gets the camera last, so its posted opened event follows a
                    // started preview.
                    cameraController.setCamera(camera);
                    return true;
                }
            }
        }
        // No lens in the list matched any camera, and camera stays null.
        return false;
    }

    private void applyConfig() {
        Camera.Parameters parameters = camera.getParameters();
        CameraSize wanted = preferredCameraConfig.getPreviewSize();
        int width = wanted.getWidth();
        int height = wanted.getHeight();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        // When the camera lists no sizes, the wanted size is set as is.
        if (sizes != null && !sizes.isEmpty()) {
            Camera.Size best = sizes.get(0);
            for (Camera.Size size : sizes) {
                // The closest pixel count wins, the earlier of equal ones, with no regard to
                // aspect ratio. Wanting 1280×720 = 921,600 from 640×480 (307,200) and 1920×1080
                // (2,073,600) picks 640×480, off by 614,400 against 1,152,000.
                if (Math.abs(size.width * size.height - width * height) < Math.abs(best.width * best.height - width * height)) {
                    best = size;
                }
            }
            width = best.width;
            height = best.height;
        }
        parameters.setPreviewSize(width, height);
        camera.setParameters(parameters);
        // Frames are read with these sizes, so they must match what the camera was set to.
        frameWidth = width;
        frameHeight = height;
        // Layout depends on the frame size through getScale.
        requestLayout();
    }

    private void setPreviewDisplay() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            // A failing attach comes out as an unchecked exception from opening or from
            // surfaceCreated.
            throw new RuntimeException(e);
        }
    }

    private synchronized void closeCamera() {
        if (camera != null) {
            // The callback is removed before release, so no frame reaches onPreviewFrame from a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            // Lets the controller drop the released camera; no opened event is posted for null.
            cameraController.setCamera(null);
        }
    }

    public CameraConfig getPreferredCameraConfig() {
        return preferredCameraConfig;
    }

    /**
     * Applies the config to the open camera, and opens the camera again when it asks for another
     * lens.
     */
    public synchronized void setPreferredCameraConfig(CameraConfig cameraConfig) {
        this.preferredCameraConfig = cameraConfig;
        // A different lens needs another camera, and the reopen also applies the rest of the
        // config.
        if (camera != null && openLensFacing != cameraConfig.getLensFacing()) {
            openCameraInBackground();
        } else if (camera != null) {
            camera.stopPreview();
            applyConfig();
            camera.startPreview();
        }
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    /** The factor from frame to view pixels with which the preview fills the view. */
    public float getScale() {
        // Before any camera opens the frame size is zero, and a scale of 1 avoids dividing by it.
        if (frameWidth == 0 || frameHeight == 0) {
            return 1;
        }
        // The larger factor makes the preview cover the view and crops the other axis. A 1280×720
        // frame in a 1080×1080 view gives max(0.84375, 1.5) = 1.5.
        return Math.max(getWidth() / (float) frameWidth, getHeight() / (float) frameHeight);
    }

    /**
     * Same as getScale, because the scale is the same on both axes.
     */
    public float getScaleWidth() {
        return getScale();
    }

    /** 0 centres the cropped preview, 1 aligns it to the top and 2 to the bottom. */
    public void setPreviewCropGravity(int previewCropGravity) {
        this.previewCropGravity = previewCropGravity;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A 1280×720 frame at scale 1.5 gives a 1920×1080 surface.
        int width = Math.round(frameWidth * getScale());
        int height = Math.round(frameHeight * getScale());
        // Always centred horizontally; a wider surface gets a negative left, for example (1080 −
        // 1920) / 2 = −420.
        int left = (r - l - width) / 2;
        // Vertically by gravity: 1 pins the top, 2 the bottom, and anything else centres.
        int top = previewCropGravity == 1 ? 0 : previewCropGravity == 2 ? b - t - height : (b - t - height) / 2;
        surfaceView.layout(left, top, left + width, top + height);
        // The overlay places its elements from the corner at which the preview is shown.
        layoutLeft = l + left;
        // Adds the view's own offset in its parent to the surface's offset inside the view.
        layoutTop = t + top;
        layoutRight = r;
        layoutBottom = b;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        int width = frameWidth;
        int height = frameHeight;
        // Drops frames too short for the set size; a 1280×720 frame needs at least 1,382,400
        // bytes.
        if (data == null || data.length < width * height * 3 / 2) {
            return;
        }
        for (Map.Entry<Event<Pair<AnylineYuvImage, BarcodeResult>>, List<BarcodeFormat>> entry : barcodeListeners.entrySet()) {
            // Each listener decodes the frame itself with its own formats, so two listeners cost
            // two decodes, and a listener hears only when its own decode finds a code.
            BarcodeResult barcode = decode(data, width, height, entry.getValue());
            if (barcode != null) {
                entry.getKey().eventReceived(new Pair<>(new AnylineYuvImage(data, width, height), barcode));
            }
        }
        // Each listener gets its own image, as each one releases the image it was handed.
        for (Event<AnylineImage> listener : imageListeners) {
            // Barcode listeners hear of a frame before any image listener gets it.
            listener.eventReceived(new io.anyline2.model.AnylineImage(new AnylineYuvImage(data, width, height)).getAnylineImage());
        }
    }

    private static BarcodeResult decode(byte[] nv21, int width, int height, List<BarcodeFormat> formats) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // With no formats given, every format ZXing supports is tried.
        if (formats != null && !formats.isEmpty()) {
            List<com.google.zxing.BarcodeFormat> zxingFormats = new ArrayList<>();
            for (BarcodeFormat format : formats) {
                // Each name in this enum also exists in ZXing's BarcodeFormat, so valueOf maps
                // them one to one.
                zxingFormats.add(com.google.zxing.BarcodeFormat.valueOf(format.name()));
            }
            hints.put(DecodeHintType.POSSIBLE_FORMATS, zxingFormats);
        }
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false))), hints);
            return new BarcodeResult(result.getText(), result.getBarcodeFormat().name());
        } catch (NotFoundException e) {
            // Finding no code is the usual case and yields null, so that listener is skipped.
            return null;
        }
    }

    @Override
    public void addImageReceivedEventListener(Event<AnylineImage> listener) {
        imageListeners.add(listener);
    }

    @Override
    public void removeImageReceivedEventListener(Event<AnylineImage> listener) {
        imageListeners.remove(listener);
    }

    @Override
    public void addNativeBarcodeReceivedEventListener(Event<Pair<AnylineYuvImage, BarcodeResult>> listener, List<BarcodeFormat> barcodeTypes) {
        // A null format list is stored as empty, meaning any format; adding the same listener
        // again replaces its formats.
        barcodeListeners.put(listener, barcodeTypes == null ? new ArrayList<>() : barcodeTypes);
    }

    @Override
    public void removeNativeBarcodeReceivedEventListener(Event<Pair<AnylineYuvImage, BarcodeResult>> listener) {
        barcodeListeners.remove(listener);
    }

    @Override
    public synchronized void surfaceCreated(SurfaceHolder holder) {
        // Kept so that a camera opened later can attach to it.
        surfaceHolder = holder;
        if (camera != null) {
            setPreviewDisplay();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        // Only forgets the holder; the camera keeps running until closeCamera.
        surfaceHolder = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching releases the camera, so a view attached again must open it anew.
        closeCamera();
        super.onDetachedFromWindow();
    }
}
