/*
 * Overlay placement mapped by Moshi from JSON. The anchor field starts as CENTER, while the size
 * and offset dimensions start null. @Valid asks bean validation to also check the nested dimension
 * configs.
 */
package io.anyline2.viewplugin.ar.config;

import com.squareup.moshi.Json;

import javax.validation.Valid;

/**
 * Where an overlay sits relative to the cutout: its anchor, size and offset.
 */
public class OverlayConfig {
    @Json(name = "anchor")
    private OverlayConfig.OverlayAnchorConfig anchor = OverlayAnchorConfig.CENTER;
    @Json(name = "sizeDimension")
    @Valid
    private OverlayDimensionConfig sizeDimension;
    @Json(name = "offsetDimension")
    @Valid
    private OverlayDimensionConfig offsetDimension;

    public OverlayConfig.OverlayAnchorConfig getAnchor() {
        return this.anchor;
    }

    /**
     * Accepts null, which replaces the CENTER default.
     */
    public void setAnchor(OverlayConfig.OverlayAnchorConfig anchor) {
        this.anchor = anchor;
    }

    public OverlayDimensionConfig getSizeDimension() {
        return this.sizeDimension;
    }

    public void setSizeDimension(OverlayDimensionConfig sizeDimension) {
        this.sizeDimension = sizeDimension;
    }

    public OverlayDimensionConfig getOffsetDimension() {
        return this.offsetDimension;
    }

    public void setOffsetDimension(OverlayDimensionConfig offsetDimension) {
        this.offsetDimension = offsetDimension;
    }

    /**
     * JSON names are lower snake case, so "bottom_right" maps to BOTTOM_RIGHT; OverlayAnchor
     * splits these into x and y parts.
     */
    public static enum OverlayAnchorConfig {
        @Json(name = "top_left") TOP_LEFT,
        @Json(name = "top_center") TOP_CENTER,
        @Json(name = "top_right") TOP_RIGHT,
        @Json(name = "center_left") CENTER_LEFT,
        @Json(name = "center") CENTER,
        @Json(name = "center_right") CENTER_RIGHT,
        @Json(name = "bottom_left") BOTTOM_LEFT,
        @Json(name = "bottom_center") BOTTOM_CENTER,
        @Json(name = "bottom_right") BOTTOM_RIGHT;
    }
}
