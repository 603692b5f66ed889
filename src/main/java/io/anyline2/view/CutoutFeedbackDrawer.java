/*
 * Draws the feedback ripple for a cutout. The base class paints the cutout first. Then, when a
 * CutoutFeedbackAnimation is attached, a stroked rounded rectangle is drawn around the inherited
 * cutoutRect in the config's feedback stroke color. Its alpha, stroke width and outward inset are
 * scaled by the animation's current factors on every draw call.
 */
package io.anyline2.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import at.nineyards.anyline.R;

import io.anyline2.viewplugin.CutoutConfig;

/**
 * Feedback drawer showing ripple animation
 */
final class CutoutFeedbackDrawer extends AnylineCutoutBase {
    private final Paint paint;
    private CutoutFeedbackAnimation feedback;
    private int rippleOffset;
    private int baseAlpha;
    private int baseStrokeWidth;

    CutoutFeedbackDrawer(AnylineFeedbackView feedbackView, CutoutFeedbackAnimation feedback, CutoutConfig config) {
        super(feedbackView, config);

        paint = new Paint();
        Resources res = feedbackView.getResources();

        this.feedback = feedback;

        // set up paint
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(config.getFeedbackStrokeColor());

        rippleOffset = res.getDimensionPixelOffset(R.dimen.ripple_size_offset);
        baseStrokeWidth = config.strokeWidth;
        // Read after setColor, so it holds the alpha of the configured feedback color, and each
        // frame scales from this fixed value rather than from the previous frame's alpha.
        baseAlpha = paint.getAlpha();
    }

    @Override
    protected final void draw(Canvas canvas) {
        super.draw(canvas);
        if (feedback != null) {
            // With a base alpha of 255 and a factor of 0.5 the stroke alpha becomes 127, because
            // the cast truncates.
            paint.setAlpha((int) (baseAlpha * feedback.getAlphaFactor()));
            paint.setStrokeWidth(baseStrokeWidth * feedback.getStrokeWidthFactor());

            // The rectangle grows by inset on every side; for example, an offset of 20 px at scale
            // 0.5 moves each edge out by 10 px.
            float inset = rippleOffset * feedback.getRippleScale();
            RectF rippleRect = new RectF(cutoutRect.left - inset, cutoutRect.top - inset, cutoutRect.right + inset, cutoutRect.bottom + inset);
            canvas.drawRoundRect(rippleRect, cutoutCornerRadius, cutoutCornerRadius, paint);
        }

    }

}
