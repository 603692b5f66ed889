/*
 * Holds the settings for the scan feedback drawn over the camera view, with field initializers as
 * defaults and a constructor that overrides them from a JSON object. Two enums name the allowed
 * feedback and animation styles, and paired getters convert between those enums and the lowercase
 * strings the JSON uses. The two pixel helpers scale the stored corner radius and stroke width
 * using the display metrics of a given Context.
 */
package io.anyline2.viewplugin;

import android.content.Context;
import android.util.DisplayMetrics;

import io.anyline2.util.DimensUtil;

import org.json.JSONObject;

public class ScanFeedbackConfig {
    /**
     * Feedback stroke can be none, a rectangle OR a contour shape of the mask.
     */
    public enum ScanFeedbackStyle {
        Rect,
        ContourRect,
        @Deprecated
        ContourUnderline,
        @Deprecated
        ContourPoint,
        None,
        AnimatedRect
    }
    /**
     * Each constant matches one lowercase JSON string in getAnimationStyle; adding a constant
     * needs a case in both converters, or the no-argument one throws.
     */
    public enum FeedbackAnimationStyle {
        TraverseSingle, TraverseMulti, Kitt, Blink, Resize, Pulse, PulseRandom, None
    }

    // ScanFeedback
    public ScanFeedbackStyle feedbackStyle = ScanFeedbackStyle.Rect;
    /**
     * Kept without a leading '#', because the JSON constructor strips every '#' from the value it
     * reads.
     */
    public String strokeColor = "0099FF";
    public String fillColor = "00000000";
    public int strokeWidth = 2;
    public int cornerRadius = 1;
    public int redrawTimeout = 0;
    public int animationDuration = 75;
    public FeedbackAnimationStyle animationStyle = FeedbackAnimationStyle.None;
    public boolean blinkAnimationOnResult = false;
    public boolean beepOnResult = false;
    public boolean vibrateOnResult = false;

    /**
     * Leaves every field at its initializer value.
     */
    public ScanFeedbackConfig() {

    }

    public ScanFeedbackConfig(JSONObject feedbackJson) {
        // Field initializers run before this body, so the fallback is the string for the default
        // Rect ("rect"). An unknown style string makes the constructor throw
        // IllegalArgumentException.
        feedbackStyle = getScanFeedbackStyle(feedbackJson.optString("style", getScanFeedbackStyle()));
        // Every '#' is removed, so "#0099FF" and "0099FF" both store "0099FF".
        strokeColor = feedbackJson.optString("strokeColor", strokeColor).replaceAll("#", "");
        strokeWidth = feedbackJson.optInt("strokeWidth", strokeWidth);
        fillColor = feedbackJson.optString("fillColor", fillColor).replaceAll("#", "");
        cornerRadius = feedbackJson.optInt("cornerRadius", cornerRadius);
        redrawTimeout = feedbackJson.optInt("redrawTimeout", redrawTimeout);
        animationDuration = feedbackJson.optInt("animationDuration", animationDuration);
        // The JSON key is "animation", not "animationStyle"; a missing key falls back to "none"
        // from the default.
        animationStyle = getAnimationStyle(feedbackJson.optString("animation", getAnimationStyle()));
        blinkAnimationOnResult = feedbackJson.optBoolean("blinkAnimationOnResult", blinkAnimationOnResult);
        vibrateOnResult = feedbackJson.optBoolean("vibrateOnResult", vibrateOnResult);
        beepOnResult = feedbackJson.optBoolean("beepOnResult", beepOnResult);
    }

    /**
     * Gives the JSON string for the current style, the inverse of the String overload.
     */
    public String getScanFeedbackStyle() {
        switch (feedbackStyle) {
            case None:
                return "none";
            case Rect:
                return "rect";
            case AnimatedRect:
                return "animated_rect";
            case ContourRect:
            // The deprecated contour styles share "contour_rect", so ContourPoint converted to a
            // string and back becomes ContourRect.
            case ContourPoint:
            case ContourUnderline:
                return "contour_rect";
        }
        // Only reached if a constant has no case above; it also satisfies the compiler's need for
        // a return after the switch.
        throw new IllegalArgumentException("ScanFeedbackStyle " + feedbackStyle + " is not recognized!");
    }

    public ScanFeedbackStyle getScanFeedbackStyle(String feedbackStyle) {
        // Matching ignores case, so "RECT" and "Rect" both give Rect.
        switch (feedbackStyle.toLowerCase()) {
            case "none":
                return ScanFeedbackStyle.None;
            case "rect":
                return ScanFeedbackStyle.Rect;
            // All three contour names map to ContourRect, so the deprecated constants are never
            // produced from a string.
            case "contour_rect":
            case "contour_underline":
            case "contour_point":
                return ScanFeedbackStyle.ContourRect;
            case "animated_rect":
                return ScanFeedbackStyle.AnimatedRect;
        }
        throw new IllegalArgumentException("ScanFeedbackStyle " + feedbackStyle + " is not recognized!");
    }

    public String getAnimationStyle() {
        switch (animationStyle) {
            case TraverseSingle:
                return "traverse_single";
            case TraverseMulti:
                return "traverse_multi";
            case Kitt:
                return "kitt";
            case Blink:
                return "blink";
            case Resize:
                return "resize";
            case Pulse:
                return "pulse";
            case PulseRandom:
                return "pulse_random";
            case None:
                return "none";
        }
        throw new IllegalArgumentException("AnimationStyle " + animationStyle + " is not recognized!");
    }

    public FeedbackAnimationStyle getAnimationStyle(String animationStyle) {
        // Matching ignores case; any string other than the eight listed throws
        // IllegalArgumentException.
        switch (animationStyle.toLowerCase()) {
            case "traverse_single":
                return FeedbackAnimationStyle.TraverseSingle;
            case "traverse_multi":
                return FeedbackAnimationStyle.TraverseMulti;
            case "kitt":
                return FeedbackAnimationStyle.Kitt;
            case "blink":
                return FeedbackAnimationStyle.Blink;
            case "resize":
                return FeedbackAnimationStyle.Resize;
            case "pulse":
                return FeedbackAnimationStyle.Pulse;
            case "pulse_random":
                return FeedbackAnimationStyle.PulseRandom;
            case "none":
                return FeedbackAnimationStyle.None;
        }
        throw new IllegalArgumentException("AnimationStyle " + animationStyle + " is not recognized!");
    }

    /**
     * This method transforms the dp value defined within the UI into the pixel value again for the cornerRadius variable.
     */
    public int getCornerRadiusInPix(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Divides the result of DimensUtil.getPixFromDp by the display density, and the int cast
        // truncates toward zero, so a fractional result such as 1.9 becomes 1.
        return (int) (DimensUtil.getPixFromDp(context, cornerRadius) / metrics.density);
    }

    /**
     * This method transforms the dp value defined within the UI into the pixel value again for the strokeWidth variable.
     */
    public int getStrokeWidthInPix(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Same scaling as the corner radius, applied to strokeWidth.
        return (int) (DimensUtil.getPixFromDp(context, strokeWidth) / metrics.density);
    }
}
