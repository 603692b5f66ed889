/*
 * Moshi-mapped overlay dimension read from the JSON keys scaleX and scaleY, each holding one
 * OverlayScaleConfig. @Valid asks bean validation to cascade into both nested configs. No
 * constructor sets the fields, so either may be null, and toString, hashCode and equals all allow
 * for that. Two configs with equal scales compare equal and hash alike.
 */
package io.anyline2.viewplugin.ar.config;

import com.squareup.moshi.Json;

import java.util.Objects;

import javax.validation.Valid;

public class OverlayDimensionConfig {
    @Json(
            name = "scaleX"
    )
    @Valid
    private OverlayScaleConfig scaleX;
    @Json(
            name = "scaleY"
    )
    @Valid
    private OverlayScaleConfig scaleY;

    public OverlayScaleConfig getScaleX() {
        return this.scaleX;
    }

    public void setScaleX(OverlayScaleConfig scaleX) {
        this.scaleX = scaleX;
    }

    public OverlayScaleConfig getScaleY() {
        return this.scaleY;
    }

    public void setScaleY(OverlayScaleConfig scaleY) {
        this.scaleY = scaleY;
    }

    public String toString() {
        StringBuilder buffer = new StringBuilder();
        // The prefix uses the identity hash, so two equal configs still print different text.
        buffer.append(OverlayDimensionConfig.class.getName()).append('@').append(Integer.toHexString(System.identityHashCode(this))).append('[');
        buffer.append("scaleX");
        buffer.append('=');
        Object scaleXValue = this.scaleX;
        if (scaleXValue == null) {
            scaleXValue = "<null>";
        }

        buffer.append(scaleXValue).append(',').append("scaleY").append('=');
        Object scaleYValue = this.scaleY;
        if (scaleYValue == null) {
            scaleYValue = "<null>";
        }

        buffer.append(scaleYValue).append(']');
        return buffer.toString();
    }

    public int hashCode() {
        // Starts at 31, adds the scaleX hash, multiplies by 31, then adds the scaleY hash; with
        // both fields null the result is 31 * 31 = 961.
        int result = 31;
        int fieldHash = this.scaleX == null ? 0 : this.scaleX.hashCode();
        result = (result + fieldHash) * 31;
        fieldHash = this.scaleY == null ? 0 : this.scaleY.hashCode();
        return result + fieldHash;
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof OverlayDimensionConfig)) {
            return false;
        } else {
            OverlayDimensionConfig that = (OverlayDimensionConfig)other;
            return Objects.equals(this.scaleX, that.scaleX) && Objects.equals(this.scaleY, that.scaleY);
        }
    }
}
