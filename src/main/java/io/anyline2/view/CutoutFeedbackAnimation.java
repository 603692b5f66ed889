/*
 * Runs a one-second animation from 0 to 1 and redraws the feedback view on every frame. Drawing
 * code reads the ripple scale, alpha factor and stroke width factor from the current value.
 */
package io.anyline2.view;

import android.animation.ValueAnimator;

/**
 * The ripple around the cutout: over one run it grows outward while it fades and thins.
 */
public class CutoutFeedbackAnimation {
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

    public CutoutFeedbackAnimation(final AnylineFeedbackView view) {
        animator.setDuration(1000L);
        animator.addUpdateListener(animation -> view.invalidate());
    }

    public ValueAnimator getAnimator() {
        return animator;
    }

    public void stopAnimation() {
        animator.cancel();
    }

    public void resetAnimation() {
        // Rewinds to 0 first, so a run in progress starts over.
        animator.setCurrentFraction(0f);
        animator.start();
    }

    private float progress() {
        return (float) animator.getAnimatedValue();
    }

    public float getRippleScale() {
        return progress();
    }

    public float getAlphaFactor() {
        return 1f - progress();
    }

    public float getStrokeWidthFactor() {
        // Falls from 1 to 0.5; at progress 0.4 it is 0.8, while the alpha factor is 0.6.
        return 1f - progress() / 2f;
    }
}
