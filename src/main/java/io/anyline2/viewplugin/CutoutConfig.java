/*
 * Holds the cutout settings for a view plugin: size and aspect ratio, alignment and offset,
 * stroke, outer shading, feedback color and crop adjustments. Fields start at defaults, and the
 * JSON constructor overrides each one that is present. It maps strings to the AnimationStyle and
 * CutoutAlignment enums through the static lookups, while the instance getters map the enums back
 * so their strings can serve as JSON defaults. Colors are stored as hex text without '#' and
 * converted to Android color ints on demand. A null ratioFromSize marks a full frame cutout.
 */
package io.anyline2.viewplugin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Size;

import androidx.annotation.NonNull;

import io.anyline2.util.DimensUtil;

import org.json.JSONObject;

public class CutoutConfig {


    public enum AnimationStyle {
        None,
        Fade,
        Zoom
    }

    public enum CutoutAlignment {
        Top,
        TopHalf,
        Center,
        BottomHalf,
        Bottom
    }

    /**
     * Keys read by the JSON constructor. ATT_X and ATT_Y are looked up inside the nested offset,
     * cropPadding and cropOffset objects. ATT_WIDTH and ATT_HEIGHT are also used inside the
     * ratioFromSize object.
     */
    public static final String ATT_ANIMATION = "animation";
    public static final String ATT_IMAGE = "image";
    public static final String ATT_WIDTH = "width";
    public static final String ATT_HEIGHT = "height";
    public static final String ATT_ALIGNMENT = "alignment";
    public static final String ATT_RATIO_FROM_SIZE = "ratioFromSize";
    public static final String ATT_STROKE_WIDTH = "strokeWidth";
    public static final String ATT_STROKE_COLOR = "strokeColor";
    public static final String ATT_CORNER_RADIUS = "cornerRadius";
    public static final String ATT_OUTER_COLOR = "outerColor";
    public static final String ATT_OUTER_ALPHA = "outerAlpha";
    public static final String ATT_FEEDBACK_STROKE_COLOR = "feedbackStrokeColor";
    public static final String ATT_MAX_WIDTH_PERCENT = "maxWidthPercent";
    public static final String ATT_MAX_HEIGHT_PERCENT = "maxHeightPercent";
    public static final String ATT_OFFSET = "offset";
    public static final String ATT_X = "x";
    public static final String ATT_Y = "y";
    public static final String ATT_CROP_PADDING = "cropPadding";
    public static final String ATT_CROP_OFFSET = "cropOffset";

    /**
     * Accepted alignment strings; they are matched exactly, so a different case such as "Center"
     * throws.
     */
    public static final String ATT_TOP = "top";
    public static final String ATT_TOP_HALF = "top_half";
    public static final String ATT_CENTER = "center";
    public static final String ATT_BOTTOM_HALF = "bottom_half";
    public static final String ATT_BOTTOM = "bottom";

    /**
     * Accepted animation strings, also matched exactly and case-sensitively.
     */
    public static final String ATT_ANIMATION_NONE = "none";
    public static final String ATT_ANIMATION_FADE = "fade";
    public static final String ATT_ANIMATION_ZOOM = "zoom";

    public AnimationStyle animation = AnimationStyle.None;
    public CutoutAlignment alignment = CutoutAlignment.Center;
    public int width = 0;
    /**
     * For example, a 4:3 size makes getRatio return about 1.333.
     */
    public Size ratioFromSize = new Size(1, 1); // ratio from size to use, null for a full frame cutout
    public int strokeWidth = 2; // Stroke for cutout rect
    public String strokeColor = "FFFFFF"; // Stroke color for cutout rect
    public int cornerRadius = 0; // corner radius for cutout rect
    public String outerColor = "000000";
    /**
     * For example, 50 gives an alpha byte of 127 in getOuterColorWithAlpha (50 * 255 / 100 =
     * 127.5, truncated), so "000000" becomes "7F000000".
     */
    public double alphaFactor = 0.0; // opacity of the outer color in percent
    public String feedbackStrokeColor = "FFFFFF"; // Stroke color for flashing feedback
    /**
     * Left null by the default constructor, but set to "" by the JSON constructor when the key is
     * absent.
     */
    public String image = null;
    /**
     * Whole-number percent; the JSON may give it with a trailing '%'.
     */
    public int maxWidthPercent = 100;
    public int maxHeightPercent = 100;
    public Point offset = new Point(0, 0);
    public Point cropPadding = new Point(0, 0);
    public Point cropOffset = new Point(0, 0);

    /**
     * A null argument throws a NullPointerException, since Java cannot switch on a null string.
     */
    public static CutoutAlignment getCutoutAlignment(@NonNull String alignment) throws IllegalArgumentException {
        switch (alignment) {
            case ATT_TOP:
                return CutoutAlignment.Top;
            case ATT_TOP_HALF:
                return CutoutAlignment.TopHalf;
            case ATT_CENTER:
                return CutoutAlignment.Center;
            case ATT_BOTTOM_HALF:
                return CutoutAlignment.BottomHalf;
            case ATT_BOTTOM:
                return CutoutAlignment.Bottom;
            default:
                throw new IllegalArgumentException("CutoutAlignment '" + alignment + "' not recognized!");
        }
    }

    public static AnimationStyle getAnimationStyle(@NonNull String value) throws IllegalArgumentException {
        switch (value) {
            case ATT_ANIMATION_NONE:
                return AnimationStyle.None;
            case ATT_ANIMATION_FADE:
                return AnimationStyle.Fade;
            case ATT_ANIMATION_ZOOM:
                return AnimationStyle.Zoom;
            default:
                throw new IllegalArgumentException("AnimationStyle '" + value + "' not recognized!");
        }
    }

    /**
     * Method to provide and configure a full frame cutoutConfig
     *
     * @return a configured cutout config
     */
    public static CutoutConfig provideFullFrameCutoutConfig() {
        // Full frame means no aspect ratio, so getRatio returns 0, and a zero stroke width.
        CutoutConfig cutoutConfig = new CutoutConfig();
        cutoutConfig.ratioFromSize = null;
        cutoutConfig.strokeWidth = 0;
        return cutoutConfig;
    }

    public CutoutConfig() {}

    public CutoutConfig(JSONObject json) throws IllegalArgumentException {

        // The current field's string is the fallback, so an absent key keeps the default, while an
        // unrecognized value throws IllegalArgumentException out of the constructor.
        animation = getAnimationStyle(json.optString(ATT_ANIMATION, getAnimationStyle()));
        image = json.optString(ATT_IMAGE, "");
        width = json.optInt(ATT_WIDTH, width);

        alignment = getCutoutAlignment(json.optString(ATT_ALIGNMENT, getCutoutAlignment()));

        JSONObject ratioJson = json.optJSONObject(ATT_RATIO_FROM_SIZE);
        if (ratioJson != null) {
            // A missing side defaults to 1, so {"width": 4} yields a 4:1 ratio.
            ratioFromSize = new Size(ratioJson.optInt(ATT_WIDTH, 1), ratioJson.optInt(ATT_HEIGHT, 1));
        }
        strokeWidth = json.optInt(ATT_STROKE_WIDTH, strokeWidth);
        // Every '#' is removed, so "#FF0000" and "FF0000" are stored alike; the text is parsed
        // only later by Color.parseColor.
        strokeColor = json.optString(ATT_STROKE_COLOR, strokeColor).replaceAll("#", "");

        cornerRadius = json.optInt(ATT_CORNER_RADIUS, cornerRadius);
        outerColor = json.optString(ATT_OUTER_COLOR, outerColor).replaceAll("#", "");

        // Only a positive outerAlpha replaces the default, so 0 or a negative value leaves
        // alphaFactor at 0.0.
        if (json.optDouble(ATT_OUTER_ALPHA, 0) > 0) {
            alphaFactor = json.optDouble(ATT_OUTER_ALPHA, 0);
        }

        feedbackStrokeColor = json.optString(ATT_FEEDBACK_STROKE_COLOR, feedbackStrokeColor).replaceAll("#", "");

        // A value of "80%" or the number 80 both yield 80. Text that is not a whole number after
        // removing '%' throws NumberFormatException.
        maxWidthPercent = Integer.parseInt(json.optString(ATT_MAX_WIDTH_PERCENT, Integer.toString(maxWidthPercent)).replaceAll("%", ""));
        maxHeightPercent = Integer.parseInt(json.optString(ATT_MAX_HEIGHT_PERCENT, Integer.toString(maxHeightPercent)).replaceAll("%", ""));

        JSONObject offsetjson = json.optJSONObject(ATT_OFFSET);
        if (offsetjson != null) {
            // Nested x and y are each optional; a missing one keeps the current coordinate of 0.
            offset = new Point(offsetjson.optInt(ATT_X, offset.x), offsetjson.optInt(ATT_Y, offset.y));
        }

        JSONObject padjson = json.optJSONObject(ATT_CROP_PADDING);
        if (padjson != null) {
            cropPadding = new Point(padjson.optInt(ATT_X, cropPadding.x), padjson.optInt(ATT_Y, cropPadding.y));
        }

        JSONObject cropOffsetjson = json.optJSONObject(ATT_CROP_OFFSET);
        if (cropOffsetjson != null) {
            cropOffset = new Point(cropOffsetjson.optInt(ATT_X, cropOffset.x), cropOffsetjson.optInt(ATT_Y, cropOffset.y));
        }

    }

    /**
     * Reverse of the static lookup, used by the JSON constructor as the fallback when the
     * alignment key is absent.
     */
    public String getCutoutAlignment() {
        switch (alignment) {
            case Top:
                return ATT_TOP;
            case TopHalf:
                return ATT_TOP_HALF;
            case Center:
                return ATT_CENTER;
            case BottomHalf:
                return ATT_BOTTOM_HALF;
            case Bottom:
                return ATT_BOTTOM;
        }
        return "";
    }

    public String getAnimationStyle() {
        switch (animation) {
            case None:
                return ATT_ANIMATION_NONE;
            case Fade:
                return ATT_ANIMATION_FADE;
            case Zoom:
                return ATT_ANIMATION_ZOOM;
        }
        return "";
    }

    //-----------------------------------------------
    // Convenience methods
    //-----------------------------------------------

    public boolean isRatioFromSizeDefined() {
        return ratioFromSize != null;
    }

    /**
     * Calculate and return the ratio
     *
     * @return the ratio
     */
    public float getRatio() {
        // Without a ratio this returns 0 instead of dividing; a 16x9 size gives about 1.778.
        if (!isRatioFromSizeDefined()) {
            return 0;
        }
        return (float) ratioFromSize.getWidth() / (float) ratioFromSize.getHeight();
    }

    public int getFeedbackStrokeColor() {
        // Adds the '#' back. Color.parseColor accepts six or eight hex digits (RRGGBB or AARRGGBB)
        // and throws IllegalArgumentException for anything else.
        return Color.parseColor("#" + feedbackStrokeColor);
    }

    public int getOuterColor() {
        return Color.parseColor("#" + outerColor);
    }

    /**
     * Return the outer color as an ARGB hex string whose alpha is taken from the alpha factor
     *
     * @return the outer color with alpha
     */
    public String getOuterColorWithAlpha() {
        // Get color tripplet
        int curColor = getOuterColor();
        // Replace alpha byte with the opacity in percent of the alpha intensity
        int argb = (curColor & 0x00FFFFFF) | (((int) (alphaFactor * 255 / 100)) << 24);
        // Convert to string and return
        return String.format("%08X", (argb & 0xFFFFFFFF));
    }

    public int getCornerRadiusInPix(Context ctx) {
        return (int) (DimensUtil.getPixFromDp(ctx, cornerRadius) / ctx.getResources().getDisplayMetrics().density);
    }

    public int getCutoutStrokeWidthInPix(Context ctx) {
        return (int) (DimensUtil.getPixFromDp(ctx, strokeWidth) / ctx.getResources().getDisplayMetrics().density);
    }

}
