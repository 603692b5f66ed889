/*
 * Holds an optional View together with fixed placement defaults for it: a CENTER anchor, a size of
 * 1.0 with scale type OVERLAY on both axes, and an offset of 0.0 with scale type NONE on both
 * axes. Each getter builds new objects on every call, so two calls never return the same instance.
 * The getters are not final, so a subclass can override them to report other placement while
 * keeping the view handling.
 */
package io.anyline2.viewplugin.ar;

import android.view.View;

import io.anyline2.viewplugin.ar.config.OverlayConfig;
import io.anyline2.viewplugin.ar.config.OverlayScaleConfig;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OverlayViewHolder {

    @Nullable
    private View view;

    public OverlayViewHolder(@Nullable View view) {
        this.view = view;
    }

    @Nullable
    public final View getView() {
        return this.view;
    }

    public final void setView(@Nullable View view) {
        this.view = view;
    }

    @NotNull
    public OverlayAnchor getAnchor() {
        return new OverlayAnchor(OverlayConfig.OverlayAnchorConfig.CENTER);
    }

    @NotNull
    public OverlayDimension getSize() {
        return new OverlayDimension(new OverlayScale(1.0F, new OverlayScaleType(OverlayScaleConfig.OverlayScaleTypeConfig.OVERLAY)), new OverlayScale(1.0F, new OverlayScaleType(OverlayScaleConfig.OverlayScaleTypeConfig.OVERLAY)));
    }

    @NotNull
    public OverlayDimension getOffset() {
        return new OverlayDimension(new OverlayScale(0.0F, new OverlayScaleType(OverlayScaleConfig.OverlayScaleTypeConfig.NONE)), new OverlayScale(0.0F, new OverlayScaleType(OverlayScaleConfig.OverlayScaleTypeConfig.NONE)));
    }

}
