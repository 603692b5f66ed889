/*
 * Builds and paints the dimmed overlay around a scan cutout. The constructor asks CutoutRect for
 * the cutout's place on the visible view, using the feedback view's frame size, view size and
 * scale, and copies it into a RectF. It then sets up the paints from the CutoutConfig. draw covers
 * the canvas with the outer colour, clears the rounded cutout out of it and outlines it in white.
 */
package io.anyline2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import at.nineyards.anyline.R;

import io.anyline2.util.DimensUtil;
import io.anyline2.viewplugin.CutoutConfig;

public class AnylineCutoutBase {

    protected float cutoutCornerRadius;
    RectF cutoutRect;
    private final Paint strokePaint = new Paint();
    protected final Paint pathPaint = new Paint();
    private final Paint outerPaint = new Paint();
    private final Paint fillPaint = new Paint();

    public AnylineCutoutBase(
            AnylineFeedbackView view,
            CutoutConfig cutoutConfig
    ) {
        Context context = view.getContext();
        final CutoutRect cutoutRect = new CutoutRect(context, cutoutConfig);
        cutoutRect.calcCutOutAndImageCropBounds(view.frameWidth, view.frameHeight, view.getWidth(), view.getHeight(), view.scale);
        // When no on-screen rectangle can be computed, the constructor stops here, leaving
        // cutoutRect null and every paint at its defaults.
        if (cutoutRect.rectOnVisibleView == null) return;
        this.cutoutRect = new RectF(cutoutRect.rectOnVisibleView.left,
                cutoutRect.rectOnVisibleView.top,
                cutoutRect.rectOnVisibleView.right,
                cutoutRect.rectOnVisibleView.bottom);

        int strokeWidth = cutoutConfig.strokeWidth;
        // The radius is converted from dp to pixels; draw and the path effect both use it.
        cutoutCornerRadius = DimensUtil.getPixFromDp(context, cutoutConfig.cornerRadius);

        strokePaint.setColor(context.getResources().getColor(R.color.white));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);

        pathPaint.setColor(cutoutConfig.getFeedbackStrokeColor());
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(strokeWidth);
        pathPaint.setPathEffect(new CornerPathEffect(cutoutCornerRadius));

        // The config colour is prefixed with # so Color.parseColor accepts it.
        outerPaint.setColor(Color.parseColor("#" + cutoutConfig.getOuterColorWithAlpha()));

        fillPaint.setStrokeWidth(strokeWidth);
        // CLEAR erases whatever lies under the shape instead of painting over it, which is how the
        // hole is cut.
        fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    protected void draw(Canvas canvas) {

        // This must come first, because the clearing draws below only erase what is already on the
        // canvas.
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), outerPaint);
        // clear the cutout area out of the outer color
        fillPaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(cutoutRect, cutoutCornerRadius, cutoutCornerRadius, fillPaint);
        // Clearing again with a stroke of the same width erases the band the outline straddles, so
        // no outer colour shows under the white stroke drawn next.
        fillPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(cutoutRect, cutoutCornerRadius, cutoutCornerRadius, fillPaint);
        canvas.drawRoundRect(cutoutRect, cutoutCornerRadius, cutoutCornerRadius, strokePaint);
    }

    public RectF getCutoutRect() {
        return cutoutRect;
    }

}
