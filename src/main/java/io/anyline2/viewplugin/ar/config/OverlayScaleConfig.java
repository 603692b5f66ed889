/*
 * Moshi-mapped pair of a numeric scale value and a scale type, read from the JSON keys scaleValue
 * and scaleType. No constructor sets either field, so both stay null until JSON or a setter fills
 * them. The nested enum maps the JSON strings none, fixed_px, keep_ratio and overlay to constants
 * and offers a string lookup. equals and hashCode cover both fields and allow nulls.
 */
package io.anyline2.viewplugin.ar.config;

import com.squareup.moshi.Json;

import java.util.HashMap;
import java.util.Objects;

public class OverlayScaleConfig {
    @Json(
            name = "scaleValue"
    )
    private Double scaleValue;
    @Json(
            name = "scaleType"
    )
    private OverlayScaleTypeConfig scaleType;

    public Double getScaleValue() {
        return this.scaleValue;
    }

    public void setScaleValue(Double scaleValue) {
        this.scaleValue = scaleValue;
    }

    public OverlayScaleTypeConfig getScaleType() {
        return this.scaleType;
    }

    public void setScaleType(OverlayScaleTypeConfig scaleType) {
        this.scaleType = scaleType;
    }

    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(OverlayScaleConfig.class.getName()).append('@').append(Integer.toHexString(System.identityHashCode(this))).append('[');
        buffer.append("scaleValue");
        buffer.append('=');
        Object scaleValueText = this.scaleValue;
        if (scaleValueText == null) {
            scaleValueText = "<null>";
        }

        buffer.append(scaleValueText).append(',').append("scaleType").append('=');
        Object scaleTypeText = this.scaleType;
        if (scaleTypeText == null) {
            scaleTypeText = "<null>";
        }

        buffer.append(scaleTypeText).append(']');
        return buffer.toString();
    }

    /**
     * Same scheme as the other configs: (31 + valueHash) * 31 + typeHash, which gives 961 when
     * both fields are null. Enum hashCode is identity-based, so the result can differ between
     * runs.
     */
    public int hashCode() {
        int result = 31;
        int fieldHash = this.scaleValue == null ? 0 : this.scaleValue.hashCode();
        result = (result + fieldHash) * 31;
        fieldHash = this.scaleType == null ? 0 : this.scaleType.hashCode();
        return result + fieldHash;
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof OverlayScaleConfig)) {
            return false;
        } else {
            OverlayScaleConfig that = (OverlayScaleConfig)other;
            // Double.equals treats NaN as equal to NaN and 0.0 as different from -0.0, unlike the
            // == operator on primitives.
            return Objects.equals(this.scaleValue, that.scaleValue) && Objects.equals(this.scaleType, that.scaleType);
        }
    }

    /**
     * Each constant stores its JSON string, and toString returns that string, so a printed config
     * shows "fixed_px" rather than FIXED_PX.
     */
    public static enum OverlayScaleTypeConfig {
        @Json(
                name = "none"
        )
        NONE("none"),
        @Json(
                name = "fixed_px"
        )
        FIXED_PX("fixed_px"),
        @Json(
                name = "keep_ratio"
        )
        KEEP_RATIO("keep_ratio"),
        @Json(
                name = "overlay"
        )
        OVERLAY("overlay");

        /**
         * Filled by the static block below; the keys are the exact JSON strings.
         */
        private static final HashMap<String, OverlayScaleTypeConfig> valueLookup = new HashMap<String, OverlayScaleTypeConfig>();
        private final String stringValue;

        private OverlayScaleTypeConfig(String v) {
            this.stringValue = v;
        }

        public String toString() {
            return this.stringValue;
        }

        public String value() {
            return this.stringValue;
        }

        /**
         * Exact, case-sensitive lookup. An unknown string, including null (HashMap.get(null) finds
         * nothing), throws IllegalArgumentException with the input as its message, so "Overlay"
         * fails where "overlay" succeeds.
         */
        public static OverlayScaleTypeConfig fromValue(String v) {
            OverlayScaleTypeConfig c = valueLookup.get(v);
            if (c == null) {
                throw new IllegalArgumentException(v);
            } else {
                return c;
            }
        }

        static {
            // Enum static initializers run after all constants are built, so values() is complete
            // when the table is filled.
            for (OverlayScaleTypeConfig c : values()) {
                valueLookup.put(c.value(), c);
            }

        }
    }
}
