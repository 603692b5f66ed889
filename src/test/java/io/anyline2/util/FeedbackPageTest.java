/*
 * Loads the script of the bundled anyline/ui/index.html into a Rhino ES6 scope that already holds
 * stubs for window, document, a 2D context and setTimeout. It then evaluates the strings JSUtil
 * builds and checks the recorded canvas calls. Each test reads the record with drawn, which also
 * clears it, so each assertion sees only the calls of the script run just before. The stubbed
 * setTimeout never runs its callback, so only drawing done at once is recorded.
 */
package io.anyline2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import io.anyline2.viewplugin.CutoutConfig;
import io.anyline2.viewplugin.ScanFeedbackConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Scriptable;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/** Runs the scripts that JSUtil builds against the feedback page, on a canvas that records its calls. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackPageTest {
    /**
     * Each listed context method logs its name, then a style for fill, stroke and names with Rect
     * after the first letter, then its arguments joined by commas. The style is fillStyle for fill
     * names, strokeStyle for stroke names and empty otherwise. So clearRect(50,100,300,200) logs
     * "clearRect  50,100,300,200" with two spaces, while rect, whose rect is lower case, logs
     * "rect 60,110,100,40". The window is 400 by 800.
     */
    private static final String CANVAS = "var log = [];"
            + "var ctx = {}; ['clearRect','fillRect','strokeRect','rect','beginPath','moveTo','lineTo','closePath','fill','stroke']"
            + ".forEach(function (name) { ctx[name] = function () { log.push(name + (name === 'fill' || name === 'stroke' || name.indexOf('Rect') > 0"
            + " ? ' ' + (name.indexOf('fill') === 0 ? ctx.fillStyle : name.indexOf('stroke') === 0 ? ctx.strokeStyle : '') : '')"
            + " + ' ' + Array.prototype.slice.call(arguments).join(',')); }; });"
            + "var window = {innerWidth: 400, innerHeight: 800};"
            + "var document = {getElementById: function () { return {getContext: function () { return ctx; }}; }};"
            + "function setTimeout(f, ms) {}";

    private Context context;
    private org.mozilla.javascript.Context js;
    private Scriptable scope;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        String page;
        try (InputStream in = context.getAssets().open("anyline/ui/index.html")) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Takes the text between the first <script> tag and the first </script>; 8 is the length
        // of <script>.
        String script = page.substring(page.indexOf("<script>") + 8, page.indexOf("</script>"));
        // Context.enter binds a Rhino context to this thread. The scope keeps the stubs and the
        // page's functions for all later runs.
        js = org.mozilla.javascript.Context.enter();
        js.setLanguageVersion(org.mozilla.javascript.Context.VERSION_ES6);
        scope = js.initStandardObjects();
        // The stubs go in first, so they are in place when the page script or later calls use
        // them.
        run(CANVAS);
        run(script);
    }

    private String run(CharSequence script) {
        // Returns the script's last value as a string. The scope is shared, so globals persist
        // between runs.
        return org.mozilla.javascript.Context.toString(js.evaluateString(scope, script.toString(), "page", 1, null));
    }

    /** The calls recorded since the last one, and clears the record. */
    private String drawn() {
        // The Java \\n becomes \n inside the JavaScript string, so each recorded call is one line.
        return run("var drawn = log.join('\\n'); log = []; drawn");
    }

    @Test
    public void eachScriptDrawsItsPart() throws Exception {
        CutoutConfig cutout = new CutoutConfig(new JSONObject("{\"outerColor\":\"000000\",\"outerAlpha\":40,\"strokeColor\":\"0099FF\"}"));
        ScanFeedbackConfig feedback = new ScanFeedbackConfig(new JSONObject("{\"fillColor\":\"220099FF\",\"strokeColor\":\"0099FF\"}"));

        run(JSUtil.setupMask(cutout));
        // outerAlpha 40 comes out as an alpha of 0.4, across the whole 400 by 800 window.
        assertTrue(drawn().contains("fillRect rgba(0,0,0,0.4) 0,0,400,800"));

        // The rect runs from (50,100) to (350,300), so the page draws it at x 50 and y 100 with
        // width 300 and height 200. strokeColor 0099FF becomes rgba(0,153,255,1).
        run(JSUtil.setupConfig(context, "barcode", cutout, feedback, new Rect(50, 100, 350, 300)));
        String page = drawn();
        assertTrue(page, page.contains("clearRect  50,100,300,200"));
        assertTrue(page, page.contains("strokeRect rgba(0,153,255,1) 50,100,300,200"));

        run(JSUtil.setupDelayTime(1000, "barcode"));
        // After setupDelayTime, the cutout outline is drawn again in grey.
        assertTrue(drawn().contains("strokeRect rgba(196,196,196,0.6) 50,100,300,200"));

        // RectF(60,110,160,150) is drawn as a rect of width 100 and height 40. The fillColor
        // 220099FF gives the colour 0099FF with alpha 0x22 / 255 = 34 / 255 ≈ 0.1333.
        run(JSUtil.updateFeedback(new ArrayList<>(Arrays.asList(new RectF(60, 110, 160, 150))), context, "barcode"));
        page = drawn();
        assertTrue(page, page.contains("rect 60,110,100,40"));
        assertTrue(page, page.contains("fill rgba(0,153,255,0.13333333333333333)"));

        // Four points give one path: moveTo the first point, then lineTo the others.
        run(JSUtil.updateFeedbackShape(Arrays.asList(new PointF(60, 110), new PointF(160, 110), new PointF(160, 150), new PointF(60, 150)), context, "barcode"));
        page = drawn();
        assertTrue(page, page.contains("moveTo 60,110") && page.contains("lineTo 160,150"));
        // With six points the assertion needs a moveTo at the fifth point, so the points after the
        // first four open a new path.
        run(JSUtil.updateFeedbackShape(Arrays.asList(new PointF(0, 0), new PointF(10, 0), new PointF(10, 10), new PointF(0, 10),
                new PointF(20, 20), new PointF(30, 30)), context, "barcode"));
        page = drawn();
        assertTrue(page, page.contains("moveTo 20,20") && page.contains("lineTo 30,30"));

        // The new stroke colour FF0000 is used for the next stroke, as rgba(255,0,0,1).
        run(JSUtil.updateDocumentColorsFeedback(new ScanFeedbackConfig(new JSONObject("{\"fillColor\":\"00000000\",\"strokeColor\":\"FF0000\"}")), "barcode"));
        assertTrue(drawn().contains("stroke rgba(255,0,0,1)"));
    }

    @Test
    public void parallelConfigDrawsEveryCutout() throws Exception {
        CutoutConfig cutout = new CutoutConfig(new JSONObject("{}"));
        ScanFeedbackConfig feedback = new ScanFeedbackConfig(new JSONObject("{}"));
        // Names, cutouts, feedback configs and rects are given as parallel lists, one cutout per
        // index.
        run(JSUtil.setupParallelConfig(context, new ArrayList<>(Arrays.asList("a", "b")), new ArrayList<>(Arrays.asList(cutout, cutout)),
                new ArrayList<>(Arrays.asList(feedback, feedback)), new ArrayList<>(Arrays.asList(new Rect(0, 0, 100, 100), new Rect(0, 200, 100, 300)))));
        String page = drawn();
        // split leaves one more piece than there are matches, so this checks for exactly two
        // strokeRect calls.
        assertEquals(page, 2, page.split("strokeRect").length - 1);
        // The second rect, from (0,200) to (100,300), is drawn with width 100 and height 100.
        assertTrue(page, page.contains("0,200,100,100"));

        CutoutConfig flashing = new CutoutConfig(new JSONObject("{\"strokeColor\":\"0099FF\",\"feedbackStrokeColor\":\"FF0000\"}"));
        // The serial script is checked only as text, for the cutout's feedbackStrokeColor.
        String serial = JSUtil.setupSerialConfig(context, new ArrayList<>(Arrays.asList("a")), new ArrayList<>(Arrays.asList(flashing)),
                new ArrayList<>(Arrays.asList(feedback)), new ArrayList<>(Arrays.asList(new Rect(0, 0, 100, 100)))).toString();
        assertTrue(serial, serial.contains("feedbackStrokeColor:'FF0000'"));
    }
}
