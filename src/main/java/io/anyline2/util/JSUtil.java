/*
 * Builds JavaScript snippets of the form publish('name', payload) from cutout and scan-feedback
 * settings and from Android geometry, and returns each one as a StringBuilder for the caller to
 * run. Each method is static and keeps no state, so calls can come in any order. The setup methods
 * emit a 'setupCutouts' array with one object per cutout id. The feedback methods emit an
 * 'updateFeedback' object keyed by that same id. Pixel coordinates are divided by the display
 * density before they are written, so rects and points reach the script in density-independent
 * units.
 */
package io.anyline2.util;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import io.anyline2.viewplugin.CutoutConfig;
import io.anyline2.viewplugin.ScanFeedbackConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * All strings are joined as they are: ids, colours and styles are wrapped in single quotes, and
 * numbers are written through StringBuilder's default formatting.
 */
public class JSUtil {

    /**
     * Sets the colour and opacity of the area outside the cutouts. The alpha factor is written as
     * a bare number and the colour as a quoted string.
     */
    public static StringBuilder setupMask(CutoutConfig cutoutConfig) {
        return new StringBuilder()
                .append("publish('setupMask', {")
                .append("outerColor:'").append(cutoutConfig.outerColor).append("',")
                .append("outerAlpha:").append(cutoutConfig.alphaFactor)
                .append("});");
    }

    /**
     * Toggles only the visibility of one existing cutout. The boolean is concatenated as the
     * literal true or false.
     */
    public static StringBuilder updateCutout(String id, boolean visible) {
        return new StringBuilder()
                .append("publish('setupCutouts', [{")
                .append("id:'").append(id).append("',")
                .append("visible: " + visible + ",")
                .append("},]);");
    }

    /**
     * Sends a 'setupCutouts' update for one id that carries no geometry, only an optional delay.
     */
    public static StringBuilder setupDelayTime(double time, String id){
        StringBuilder strBuilder = new StringBuilder()
                .append("publish('setupCutouts', [{")
                .append("id:'").append(id).append("',");

        // A NaN or zero time adds nothing, leaving just the id. Any other value, including a
        // negative one, adds the delay together with a fixed inactive stroke colour.
        if (!Double.isNaN(time) && time != 0){
            strBuilder
                    .append("inactiveStrokeColor:'99c4c4c4',")
                    .append("delay:").append(time);

        }
        // Closes both the object and the array in one append, whether or not the delay branch ran.
        strBuilder.append("}]);");
        return strBuilder;
    }

    /**
     * Builds the JS call that sets up a single cutout. For several cutouts, see {@link #setupParallelConfig(Context, ArrayList, ArrayList, ArrayList, ArrayList)}
     * @return JS string used to display a single cutout
     */
    public static StringBuilder setupConfig(Context context, String id, CutoutConfig cutoutConfig, ScanFeedbackConfig visualFeedbackConfig, Rect cutoutRect) {
        // Converts each edge from pixels to density-independent units. The int edge divided by the
        // float density is float division, and Math.round(float) then gives an int. For example,
        // bottom 601 at density 2.0 gives 300.5, which rounds to 301.
        int cutoutBottom = Math.round(cutoutRect.bottom / context.getResources().getDisplayMetrics().density);
        int cutoutTop = Math.round(cutoutRect.top / context.getResources().getDisplayMetrics().density);
        int cutoutLeft = Math.round(cutoutRect.left / context.getResources().getDisplayMetrics().density);
        int cutoutRight = Math.round(cutoutRect.right / context.getResources().getDisplayMetrics().density);

        // A single cutout set up this way is always visible.
        StringBuilder strBuilder = new StringBuilder()
                .append("publish('setupCutouts', [{")
                .append("id:'").append(id).append("',")
                .append("visible:true, ");

        // The animation keys are optional: with no style set, the key is omitted rather than
        // written as null.
        if (cutoutConfig.getAnimationStyle() != null) {
            strBuilder.append("animation:'").append(cutoutConfig.getAnimationStyle()).append("',");
        }

        strBuilder
                .append("scanFeedback:{");

        if (visualFeedbackConfig.getAnimationStyle() != null) {
            strBuilder.append("animation:'").append(visualFeedbackConfig.getAnimationStyle()).append("',");
        }

        // The timeout of 1000 and the zero transition duration are fixed for every cutout. The
        // strokeWidth and cornerRadius keys are reused at two levels: inside scanFeedback they
        // come from the feedback config, and outside it they come from the cutout config.
        strBuilder
                .append("timeout: 1000, ")
                .append("transitionDuration:'0.0s', ")
                .append("strokeWidth:").append(visualFeedbackConfig.getStrokeWidthInPix(context)).append(",")
                .append("cornerRadius:").append(visualFeedbackConfig.getCornerRadiusInPix(context)).append(",")
                .append("duration:").append(visualFeedbackConfig.animationDuration).append(",")
                .append("fillColor:'").append(visualFeedbackConfig.fillColor).append("',")
                .append("strokeColor:'").append(visualFeedbackConfig.strokeColor).append("',")
                .append("feedbackStyle:'").append(visualFeedbackConfig.getScanFeedbackStyle()).append("',")
                .append("},")

                .append("rect:{")
                .append("bottom:").append(cutoutBottom).append(",")
                .append("top:").append(cutoutTop).append(",")
                .append("left:").append(cutoutLeft).append(",")
                .append("right:").append(cutoutRight)
                .append("},")
                .append("cornerRadius:").append(cutoutConfig.getCornerRadiusInPix(context)).append(",")
                .append("strokeColor: '").append(cutoutConfig.strokeColor).append("',")
                .append("strokeWidth:").append(cutoutConfig.getCutoutStrokeWidthInPix(context)).append(",");

        // Without a feedback stroke colour, the object ends with the comma left by strokeWidth;
        // JavaScript object literals accept that trailing comma.
        if (cutoutConfig.feedbackStrokeColor != null) {
            strBuilder
                    .append("feedbackStrokeColor:'").append(cutoutConfig.feedbackStrokeColor).append("'");
        }

        // This one append closes both the cutout object and the array.
        strBuilder.append("}]);");
        return strBuilder;
    }

    /**
     * Same object layout as setupConfig for several cutouts, with every one made visible at once.
     * The four lists are read by the same index, and the loop runs over cutoutConfigs.size(). The
     * other lists therefore need at least that many entries, or get throws
     * IndexOutOfBoundsException.
     */
    public static StringBuilder setupParallelConfig(Context context, ArrayList<String> ids, ArrayList<CutoutConfig> cutoutConfigs, ArrayList<ScanFeedbackConfig> visualFeedbackConfigs, ArrayList<Rect> rects) {
        StringBuilder strBuilder = new StringBuilder("publish('setupCutouts', [");
        Rect cutoutRect;
        int cutoutTop, cutoutBottom, cutoutLeft, cutoutRight;
        for (int i = 0; i < cutoutConfigs.size(); i++) {
            strBuilder.append("{");
            String id = ids.get(i);
            strBuilder
                    .append("id:'").append(id).append("',")
                    .append("visible:true, ");

            cutoutRect = rects.get(i);
            // Each cutout's rect is converted to density-independent units and rounded, as in
            // setupConfig.
            cutoutBottom = Math.round(cutoutRect.bottom / context.getResources().getDisplayMetrics().density);
            cutoutTop = Math.round(cutoutRect.top / context.getResources().getDisplayMetrics().density);
            cutoutLeft = Math.round(cutoutRect.left / context.getResources().getDisplayMetrics().density);
            cutoutRight = Math.round(cutoutRect.right / context.getResources().getDisplayMetrics().density);

            CutoutConfig cutoutConfig = cutoutConfigs.get(i);
            ScanFeedbackConfig visualFeedbackConfig = visualFeedbackConfigs.get(i);

            if (cutoutConfig.getAnimationStyle() != null) {
                strBuilder.append("animation:'").append(cutoutConfig.getAnimationStyle()).append("',");
            }

            strBuilder
                    .append("scanFeedback:{");

            if (visualFeedbackConfig.getAnimationStyle() != null) {
                strBuilder.append("animation:'").append(visualFeedbackConfig.getAnimationStyle()).append("',");
            }

            strBuilder
                    .append("timeout: 1000, ")
                    .append("transitionDuration:'0.0s', ")
                    .append("strokeWidth:").append(visualFeedbackConfig.getStrokeWidthInPix(context)).append(",")
                    .append("cornerRadius:").append(visualFeedbackConfig.getCornerRadiusInPix(context)).append(",")
                    .append("duration:").append(visualFeedbackConfig.animationDuration).append(",")
                    .append("fillColor:'").append(visualFeedbackConfig.fillColor).append("',")
                    .append("strokeColor:'").append(visualFeedbackConfig.strokeColor).append("',")
                    .append("feedbackStyle:'").append(visualFeedbackConfig.getScanFeedbackStyle()).append("',")
                    .append("},")

                    .append("rect:{")
                    .append("bottom:").append(cutoutBottom).append(",")
                    .append("top:").append(cutoutTop).append(",")
                    .append("left:").append(cutoutLeft).append(",")
                    .append("right:").append(cutoutRight)
                    .append("},")
                    .append("cornerRadius:").append(cutoutConfig.getCornerRadiusInPix(context)).append(",")
                    .append("strokeColor: '").append(cutoutConfig.strokeColor).append("',")
                    .append("strokeWidth:").append(cutoutConfig.getCutoutStrokeWidthInPix(context)).append(",");

            if (cutoutConfig.feedbackStrokeColor != null) {
                strBuilder
                        .append("feedbackStrokeColor:'").append(cutoutConfig.feedbackStrokeColor).append("'");
            }

            // Every object except the last is closed here with a separating comma. The last one is
            // closed by the final append after the loop.
            if (i != cutoutConfigs.size() - 1) {
                strBuilder.append("},");
            }

        }

        // Closes the last cutout object and the array. For three cutouts, objects 0 and 1 end with
        // "}," and object 2 ends with "}]);".
        strBuilder.append("}]);");
        return strBuilder;
    }

    /**
     * Same layout as setupParallelConfig, but only the first cutout starts visible, so later
     * cutouts are shown one after another through later visibility updates. The list sizes follow
     * the same rule.
     */
    public static StringBuilder setupSerialConfig(Context context, ArrayList<String> ids, ArrayList<CutoutConfig> cutoutConfigs, ArrayList<ScanFeedbackConfig> visualFeedbackConfigs, ArrayList<Rect> rects) {
        StringBuilder strBuilder = new StringBuilder("publish('setupCutouts', [");

        Rect cutoutRect;
        int cutoutTop, cutoutBottom, cutoutLeft, cutoutRight;
        for (int i = 0; i < cutoutConfigs.size(); i++) {
            strBuilder.append("{");
            String id = ids.get(i);
            strBuilder.append("id:'").append(id).append("',");
            // Index 0 is visible:true and every later index is visible:false.
            if (i == 0) {
                strBuilder.append("visible:true, ");
            } else {
                strBuilder.append("visible:false, ");
            }

            cutoutRect = rects.get(i);
            cutoutBottom = Math.round(cutoutRect.bottom / context.getResources().getDisplayMetrics().density);
            cutoutTop = Math.round(cutoutRect.top / context.getResources().getDisplayMetrics().density);
            cutoutLeft = Math.round(cutoutRect.left / context.getResources().getDisplayMetrics().density);
            cutoutRight = Math.round(cutoutRect.right / context.getResources().getDisplayMetrics().density);

            CutoutConfig cutoutConfig = cutoutConfigs.get(i);
            ScanFeedbackConfig visualFeedbackConfig = visualFeedbackConfigs.get(i);

            if (cutoutConfig.getAnimationStyle() != null) {
                strBuilder.append("animation:'").append(cutoutConfig.getAnimationStyle()).append("',");
            }

            strBuilder
                    .append("scanFeedback:{");

            if (visualFeedbackConfig.getAnimationStyle() != null) {
                strBuilder.append("animation:'").append(visualFeedbackConfig.getAnimationStyle()).append("',");
            }

            strBuilder
                    .append("timeout: 1000, ")
                    .append("transitionDuration:'0.0s', ")
                    .append("strokeWidth:").append(visualFeedbackConfig.getStrokeWidthInPix(context)).append(",")
                    .append("cornerRadius:").append(visualFeedbackConfig.getCornerRadiusInPix(context)).append(",")
                    .append("duration:").append(visualFeedbackConfig.animationDuration).append(",")
                    .append("fillColor:'").append(visualFeedbackConfig.fillColor).append("',")
                    .append("strokeColor:'").append(visualFeedbackConfig.strokeColor).append("',")
                    .append("feedbackStyle:'").append(visualFeedbackConfig.getScanFeedbackStyle()).append("',")
                    .append("},")

                    .append("rect:{")
                    .append("bottom:").append(cutoutBottom).append(",")
                    .append("top:").append(cutoutTop).append(",")
                    .append("left:").append(cutoutLeft).append(",")
                    .append("right:").append(cutoutRight)
                    .append("},")
                    .append("cornerRadius:").append(cutoutConfig.getCornerRadiusInPix(context)).append(",")
                    .append("strokeColor: '").append(cutoutConfig.strokeColor).append("',")
                    .append("strokeWidth:").append(cutoutConfig.getCutoutStrokeWidthInPix(context)).append(",");

            if (cutoutConfig.feedbackStrokeColor != null) {
                strBuilder
                        .append("feedbackStrokeColor:'").append(cutoutConfig.feedbackStrokeColor).append("'");
            }

            if (i != cutoutConfigs.size() - 1) {
                strBuilder.append("},");
            }

        }

        strBuilder.append("}]);");
        return strBuilder;
    }

    /**
     * Builds an 'updateFeedback' call that draws one box per rect for the given id. A null list
     * returns an empty builder, and an empty list returns null. Callers must handle both results.
     */
    public static StringBuilder updateFeedback(ArrayList<RectF> RectArray, Context context, String id) {
        StringBuilder strBuilder = new StringBuilder();
        // Returns before anything is appended, so the caller gets a builder of length zero.
        if (RectArray == null) {
            return strBuilder;
        }
        strBuilder
                .append("publish('updateFeedback', {")
                .append("'" + id + "': [ ");
        // The builder is replaced with null here. That is why the closing append below is guarded
        // by the same size check.
        if (RectArray.size() == 0) {
            strBuilder = null;
        } else {
            for (RectF rect : RectArray) {
                if (RectArray.size() >= 1) {
                    // Unlike the cutout rects, these values are left unrounded. For example,
                    // RectF(20, 40, 220, 140) at density 2.0 gives y:20.0, x:10.0, width:100.0 and
                    // height:50.0.
                    strBuilder
                            .append("{")
                            .append("y:").append(String.valueOf(rect.top / context.getResources().getDisplayMetrics().density)).append(", ")
                            .append("x:").append(String.valueOf(rect.left / context.getResources().getDisplayMetrics().density)).append(", ")
                            .append("width:").append(String.valueOf((rect.right - rect.left) / context.getResources().getDisplayMetrics().density)).append(", ")
                            .append("height:").append(String.valueOf((rect.bottom - rect.top) / context.getResources().getDisplayMetrics().density))
                            .append("},");
                }
            }
            // drop the trailing comma
            strBuilder.setLength(strBuilder.length() - 1);
        }
        // Runs only when the list is non-empty. On an empty list the builder is null, and
        // appending to it would throw NullPointerException.
        if (RectArray.size() != 0) {
            strBuilder
                    .append("] });");
        }

        return strBuilder;
    }

    /**
     * Makes the cutout visible and then publishes its feedback as point lists, with each point
     * written as [x,y] in density-independent units. A null or empty polygon returns an empty
     * builder.
     */
    public static StringBuilder updateFeedbackShape(List<PointF> polygon, Context context, String id) {
        StringBuilder strBuilder = new StringBuilder();
        if (polygon == null || polygon.size() == 0) {
           return strBuilder;
        }

        // More than four points are split into groups of up to four, each becoming its own
        // {points: [...]} entry. Four or fewer points form a single entry.
        if (polygon.size() > 4) {
            // more than one shape: every four points form one entry
            strBuilder
                    .append("publish('setupCutouts', [{id:'" + id + "',visible:true}]); ")
                    .append("publish('updateFeedback', { ")
                    .append("'" + id + "':[");
            // Tracing six points: i=0 opens a group, i=3 closes it, i=4 opens a second group, and
            // i=5 closes it because it is the last point. The result is two entries with four and
            // two points.
            for (int i = 0; i < polygon.size(); i++) {
                // A new group opens on indexes 0, 4, 8 and so on.
                if (i % 4 == 0) {
                    strBuilder
                            .append("{points: [");
                }
                if (polygon.size() == 0) {
                    strBuilder = null;
                } else {
                    strBuilder
                            .append("[")
                            .append(
                                    String.valueOf(
                                            polygon.get(i).x / context.getResources().getDisplayMetrics().density)
                                            + ",")
                            .append(
                                    String.valueOf(
                                            polygon.get(i).y / context.getResources().getDisplayMetrics().density
                                    ).concat("],"));
                    // The group is closed after its fourth point or the last one. The trailing commas
                    // left after points and groups are valid in JavaScript array literals.
                    if ((i + 1) % 4 == 0 || i == polygon.size() - 1) {
                        strBuilder
                                .append("]},");
                    }
                }
            }
            // Closes the entry array and the payload object. The comma after the last group stays
            // inside the array literal.
            strBuilder
                    .append("]});");

        } else {
            // For one to four points, a single entry holds them all. A single point still yields a
            // one-element list.
            strBuilder
                    .append("publish('setupCutouts', [{id:'" + id + "',visible:true}]); ")
                    .append("publish('updateFeedback', { ")
                    .append("'" + id + "': [{ points: [");
            if (polygon.size() == 0) {
                strBuilder = null;
            } else {
                // Each point is divided by the density without rounding, matching updateFeedback.
                for (PointF point : polygon) {
                    strBuilder
                            .append("[")
                            .append(
                                    String.valueOf(point.x / context.getResources().getDisplayMetrics().density) + ","
                            )
                            .append(
                                    String.valueOf(point.y / context.getResources().getDisplayMetrics().density)
                                            .concat("],")
                            );
                }
                // drop the trailing comma
                strBuilder.setLength(strBuilder.length() - 1);
                // Only runs after the trailing comma has been removed. It closes the points array,
                // the entry, the id's array and the payload.
                strBuilder
                        .append("]}]});");
            }
        }
        return strBuilder;
    }

    /**
     * Re-publishes one cutout as visible with new feedback fill and stroke colours only. The
     * geometry, timing and animation keys are left out of this call.
     */
    public static StringBuilder updateDocumentColorsFeedback(ScanFeedbackConfig visualFeedbackConfig, String id) {
        StringBuilder strBuilder = new StringBuilder()
                .append("publish('setupCutouts', [{")
                .append("id:'").append(id).append("',")
                .append("visible:true, ");

        // Closes the scanFeedback object and the cutout object, and then the array after a
        // trailing comma that JavaScript accepts.
        strBuilder
                .append("scanFeedback:{")
                .append("fillColor:'").append(visualFeedbackConfig.fillColor).append("',")
                .append("strokeColor:'").append(visualFeedbackConfig.strokeColor).append("',")
                .append("}},]);");
        return strBuilder;
    }

}
