/*
 * Moshi-mapped style attributes for one UI feedback element: text alignment, text color,
 * background color and image scale type. The constructor sets the alignment to CENTER and the
 * image scale to FIT_CENTER by string lookup, and the two colors stay null. The two nested enums
 * map their JSON strings to constants through static lookup tables filled when each enum class
 * initializes. equals and hashCode cover all four fields and allow nulls.
 */
package io.anyline2.viewplugin.ar.config;

import com.squareup.moshi.Json;

import java.util.HashMap;
import java.util.Objects;

public class UIFeedbackElementAttributesConfig {
    @Json(
            name = "textAlignment"
    )
    private TextAlignment textAlignment;
    @Json(
            name = "textColor"
    )
    private String textColor;
    @Json(
            name = "backgroundColor"
    )
    private String backgroundColor;
    @Json(
            name = "imageScaleType"
    )
    private ImageScaleType imageScaleType;

    /**
     * Defaults are resolved through fromValue. A string missing from a table would make every
     * construction throw IllegalArgumentException. Each enum is fully initialized before its
     * fromValue runs, so both tables are filled here.
     */
    public UIFeedbackElementAttributesConfig() {
        this.textAlignment = TextAlignment.fromValue("center");
        this.imageScaleType = ImageScaleType.fromValue("fit_center");
    }

    public TextAlignment getTextAlignment() {
        return this.textAlignment;
    }

    public void setTextAlignment(TextAlignment textAlignment) {
        this.textAlignment = textAlignment;
    }

    public String getTextColor() {
        return this.textColor;
    }

    /**
     * Stored as given; nothing in this class parses or checks the color format.
     */
    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getBackgroundColor() {
        return this.backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public ImageScaleType getImageScaleType() {
        return this.imageScaleType;
    }

    public void setImageScaleType(ImageScaleType imageScaleType) {
        this.imageScaleType = imageScaleType;
    }

    /**
     * Null fields print as "<null>". Each field is appended with its name.
     */
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(UIFeedbackElementAttributesConfig.class.getName()).append('@').append(Integer.toHexString(System.identityHashCode(this))).append('[');
        buffer.append("textAlignment");
        buffer.append('=');
        Object textAlignmentValue = this.textAlignment;
        if (textAlignmentValue == null) {
            textAlignmentValue = "<null>";
        }

        buffer.append(textAlignmentValue).append(',').append("textColor").append('=');
        String textColorValue = this.textColor;
        if (textColorValue == null) {
            textColorValue = "<null>";
        }

        buffer.append(textColorValue).append(',').append("backgroundColor").append('=');
        String backgroundColorValue = this.backgroundColor;
        if (backgroundColorValue == null) {
            backgroundColorValue = "<null>";
        }

        buffer.append(backgroundColorValue).append(',').append("imageScaleType").append('=');
        Object imageScaleTypeValue = this.imageScaleType;
        if (imageScaleTypeValue == null) {
            imageScaleTypeValue = "<null>";
        }

        buffer.append(imageScaleTypeValue).append(']');
        return buffer.toString();
    }

    /**
     * Hashes in the order backgroundColor, imageScaleType, textColor, textAlignment, multiplying
     * by 31 between fields. Enum hashes are identity-based, so an equal config can hash
     * differently in another run.
     */
    public int hashCode() {
        int result = 31;
        int fieldHash = this.backgroundColor == null ? 0 : this.backgroundColor.hashCode();
        result = (result + fieldHash) * 31;
        fieldHash = this.imageScaleType == null ? 0 : this.imageScaleType.hashCode();
        result = (result + fieldHash) * 31;
        fieldHash = this.textColor == null ? 0 : this.textColor.hashCode();
        result = (result + fieldHash) * 31;
        fieldHash = this.textAlignment == null ? 0 : this.textAlignment.hashCode();
        return result + fieldHash;
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof UIFeedbackElementAttributesConfig)) {
            return false;
        } else {
            UIFeedbackElementAttributesConfig that = (UIFeedbackElementAttributesConfig)other;
            // Colors are compared as exact strings, so "#FFF" and "#fff" make two configs unequal.
            return Objects.equals(this.backgroundColor, that.backgroundColor) && Objects.equals(this.imageScaleType, that.imageScaleType) && Objects.equals(this.textColor, that.textColor) && Objects.equals(this.textAlignment, that.textAlignment);
        }
    }

    /**
     * Each constant stores its JSON string, which toString returns instead of the constant name.
     */
    public static enum TextAlignment {
        @Json(
                name = "left"
        )
        LEFT("left"),
        @Json(
                name = "right"
        )
        RIGHT("right"),
        @Json(
                name = "center"
        )
        CENTER("center");

        /**
         * Filled by the static block; keys are the exact lower-case JSON strings.
         */
        private static final HashMap<String, TextAlignment> valueLookup = new HashMap<String, TextAlignment>();
        private final String stringValue;

        private TextAlignment(String v) {
            this.stringValue = v;
        }

        public String toString() {
            return this.stringValue;
        }

        public String value() {
            return this.stringValue;
        }

        /**
         * Case-sensitive. "Center" or null finds no entry and throws IllegalArgumentException
         * carrying the input.
         */
        public static TextAlignment fromValue(String v) {
            TextAlignment c = valueLookup.get(v);
            if (c == null) {
                throw new IllegalArgumentException(v);
            } else {
                return c;
            }
        }

        static {
            for (TextAlignment c : values()) {
                valueLookup.put(c.value(), c);
            }

        }
    }

    /**
     * "center" also appears in TextAlignment. Each enum keeps its own table, so the string
     * resolves only within the enum being asked.
     */
    public static enum ImageScaleType {
        @Json(
                name = "center"
        )
        CENTER("center"),
        @Json(
                name = "center_crop"
        )
        CENTER_CROP("center_crop"),
        @Json(
                name = "fit_center"
        )
        FIT_CENTER("fit_center"),
        @Json(
                name = "fit_xy"
        )
        FIT_XY("fit_xy");

        private static final HashMap<String, ImageScaleType> valueLookup = new HashMap<String, ImageScaleType>();
        private final String stringValue;

        private ImageScaleType(String v) {
            this.stringValue = v;
        }

        public String toString() {
            return this.stringValue;
        }

        public String value() {
            return this.stringValue;
        }

        /**
         * Same lookup rules as TextAlignment.fromValue: exact match, or IllegalArgumentException
         * with the input as its message.
         */
        public static ImageScaleType fromValue(String v) {
            ImageScaleType c = valueLookup.get(v);
            if (c == null) {
                throw new IllegalArgumentException(v);
            } else {
                return c;
            }
        }

        static {
            // Runs after all four constants exist, so every value is registered before any lookup.
            for (ImageScaleType c : values()) {
                valueLookup.put(c.value(), c);
            }

        }
    }
}
