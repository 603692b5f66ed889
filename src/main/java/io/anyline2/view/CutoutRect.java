package io.anyline2.view;

import android.content.Context;
import android.graphics.Rect;

import io.anyline2.viewplugin.CutoutConfig;

/**
 * Places a plugin's cutout on the view and finds the part of the camera frame under it. The frame
 * fills the view, centred and cropped ("centre crop").
 */
public class CutoutRect {
    public final CutoutConfig cutoutConfig;
    /** The cutout in view pixels. */
    public Rect rectOnVisibleView;
    /** The cutout in pixels of the scaled preview surface, whose origin is the frame's corner. */
    public Rect rectOnSurface;
    /** The cutout in frame pixels, grown by the crop padding and moved by the crop offset. */
    public Rect rectOnImage;
    private int cutoutCropOffsetOnViewX;
    private int cutoutCropOffsetOnViewY;

    public CutoutRect(Context context, CutoutConfig cutoutConfig) {
        this.cutoutConfig = cutoutConfig;
    }

    public CutoutConfig getCutoutConfig() {
        return cutoutConfig;
    }

    /**
     * The view offset from the cutout's visible corner to the corner of rectOnImage.
     */
    public int getCutoutCropOffsetOnViewX() {
        return cutoutCropOffsetOnViewX;
    }

    public int getCutoutCropOffsetOnViewY() {
        return cutoutCropOffsetOnViewY;
    }

    /**
     * Sizes of 0 leave every rect null. The preview scale is worked out again from the sizes, so
     * the given one is not used.
     */
    public void calcCutOutAndImageCropBounds(int frameWidth, int frameHeight, int viewWidth, int viewHeight, float previewScale) {
        if (frameWidth <= 0 || frameHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        float scale = Math.max(viewWidth / (float) frameWidth, viewHeight / (float) frameHeight);
        float maxWidth = viewWidth * cutoutConfig.maxWidthPercent / 100f;
        float maxHeight = viewHeight * cutoutConfig.maxHeightPercent / 100f;
        float width = cutoutConfig.width > 0 ? Math.min(cutoutConfig.width * scale, maxWidth) : maxWidth;
        float ratio = cutoutConfig.getRatio();
        float height = ratio > 0 ? width / ratio : maxHeight;
        if (height > maxHeight) {
            height = maxHeight;
            if (ratio > 0) {
                width = height * ratio;
            }
        }
        float left = (viewWidth - width) / 2 + cutoutConfig.offset.x * scale;
        float top;
        switch (cutoutConfig.alignment) {
            case Top:
                top = 0;
                break;
            case TopHalf:
                top = (viewHeight / 2f - height) / 2;
                break;
            case BottomHalf:
                top = viewHeight / 2f + (viewHeight / 2f - height) / 2;
                break;
            case Bottom:
                top = viewHeight - height;
                break;
            default:
                top = (viewHeight - height) / 2;
                break;
        }
        top += cutoutConfig.offset.y * scale;
        rectOnVisibleView = new Rect(Math.round(left), Math.round(top), Math.round(left + width), Math.round(top + height));

        float surfaceLeft = (viewWidth - frameWidth * scale) / 2;
        float surfaceTop = (viewHeight - frameHeight * scale) / 2;
        rectOnSurface = new Rect(rectOnVisibleView);
        rectOnSurface.offset(Math.round(-surfaceLeft), Math.round(-surfaceTop));

        int padX = cutoutConfig.cropPadding.x;
        int padY = cutoutConfig.cropPadding.y;
        rectOnImage = new Rect(
                Math.round(rectOnSurface.left / scale) - padX + cutoutConfig.cropOffset.x,
                Math.round(rectOnSurface.top / scale) - padY + cutoutConfig.cropOffset.y,
                Math.round(rectOnSurface.right / scale) + padX + cutoutConfig.cropOffset.x,
                Math.round(rectOnSurface.bottom / scale) + padY + cutoutConfig.cropOffset.y);
        if (!rectOnImage.intersect(0, 0, frameWidth, frameHeight)) {
            rectOnImage.setEmpty();
        }
        cutoutCropOffsetOnViewX = Math.round(rectOnImage.left * scale + surfaceLeft) - rectOnVisibleView.left;
        cutoutCropOffsetOnViewY = Math.round(rectOnImage.top * scale + surfaceTop) - rectOnVisibleView.top;
    }
}
