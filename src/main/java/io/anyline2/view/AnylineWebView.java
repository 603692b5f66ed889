/*
 * Hosts a transparent, JavaScript-enabled web page that draws scan cutouts and feedback shapes
 * over the camera preview. The constructor loads a bundled asset page and marks it ready once that
 * page finishes. Every later command goes to the page as a javascript: URL through loadJavascript,
 * which drops scripts sent before then, so initConfig must run after the page-loaded callback.
 * initConfig sends mask and layout setup for one plugin or for each child of a composite.
 * drawFeedback filters degenerate hulls and passes the rest to updateShape, which maps them into
 * view coordinates and sends them only when the shape moved noticeably.
 */
package io.anyline2.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.anyline2.camera.CameraView;
import io.anyline2.model.ALPoint;
import io.anyline2.model.ALRect;
import io.anyline2.util.JSUtil;
import io.anyline2.viewplugin.CutoutConfig;
import io.anyline2.viewplugin.ScanFeedbackConfig;
import io.anyline2.viewplugin.ScanViewPlugin;
import io.anyline2.viewplugin.ViewPluginBase;
import io.anyline2.viewplugin.ViewPluginComposite;

import java.util.ArrayList;
import java.util.List;

public class AnylineWebView extends WebView {

    /**
     * This buffer is reused: getViewRelativePointListFromCutoutRelativeShape refills it on every
     * call.
     */
    private ArrayList<ShapePoint> viewShapePoints = new ArrayList<ShapePoint>();

    interface Listener {
    }

    public AnylineWebView(Context context) {
        this(context, null);
    }

    /**
     * Holds the last hull sent to the page; updateShape compares each new hull with it to skip
     * near-identical redraws.
     */
    private List<PointF> lastReportedShape;
    /**
     * Only the page-finished callback sets this flag; until then loadJavascript ignores every
     * script.
     */
    private boolean pageLoaded = false;
    /**
     * updateShape refills this buffer with the mapped points of each changed hull.
     */
    private ArrayList<ShapePoint> cutoutShapePoints = new ArrayList<ShapePoint>();

    @SuppressLint("SetJavaScriptEnabled")
    public AnylineWebView(Context context, final Listener anylineWebViewListener) {
        super(context);

        // init the webview with useful settings
        setBackgroundColor(Color.TRANSPARENT);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true); // activate javascript

        // callback for GUI, when the page is loaded
        setWebViewClient(new WebViewClient() {
            @Override
            public final void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only the bundled UI page counts as loaded; any other finished URL leaves the
                // flag alone.
                if (url.equals("file:///android_asset/anyline/ui/index.html")) {

                    pageLoaded = true;
                    if (anylineWebViewListener != null) {
                        ((ScanView.WebViewListener) anylineWebViewListener).onPageLoaded();
                    }
                }
            }
        });

        loadUrl("file:///android_asset/anyline/ui/index.html");
    }



    //initial config for webview

    public void initConfig(ViewPluginBase viewPlugin) {
        // For a composite, one mask script is sent per child. The ids, cutout configs, rects and
        // feedback configs are collected in the same child order, so an index refers to the same
        // child in all four lists.
        if (viewPlugin instanceof ViewPluginComposite) {
            ViewPluginComposite composite = ((ViewPluginComposite) viewPlugin);
            List<ScanViewPlugin> children = composite.children();

            ArrayList<Rect> viewRels = new ArrayList<>();
            ArrayList<CutoutConfig> cutoutConfigs = new ArrayList<>();
            ArrayList<String> ids = new ArrayList<>();
            ArrayList<ScanFeedbackConfig> scanFeedbackConfigs = new ArrayList<>();
            for (int i = 0; i < children.size(); i++) {
                ScanViewPlugin child = children.get(i);
                ids.add(child.id());
                cutoutConfigs.add(child.getCutoutRect().cutoutConfig);
                viewRels.add(child.getCutoutRect().rectOnVisibleView);
                loadJavascript(JSUtil.setupMask(child.getCutoutRect().cutoutConfig).toString());
            }
            for (ScanViewPlugin child : children) {
                scanFeedbackConfigs.add(child.scanViewPluginConfig.scanFeedbackConfig);
            }
            // Parallel and ParallelFirstScan share the parallel layout call and Sequential uses
            // the serial one. Any other mode sends only the masks.
            if (composite.getProcessingMode() == ViewPluginComposite.ProcessingMode.Parallel || composite.getProcessingMode() == ViewPluginComposite.ProcessingMode.ParallelFirstScan) {
                loadJavascript(JSUtil.setupParallelConfig(getContext(), ids, cutoutConfigs, scanFeedbackConfigs, viewRels).toString());
            } else if (composite.getProcessingMode() == ViewPluginComposite.ProcessingMode.Sequential) {
                loadJavascript(JSUtil.setupSerialConfig(getContext(), ids, cutoutConfigs, scanFeedbackConfigs, viewRels).toString());
            }


        } else if (viewPlugin instanceof ScanViewPlugin) {
            ScanViewPlugin scanViewPlugin = ((ScanViewPlugin) viewPlugin);
            // A plugin without a cutout, or without an on-screen rectangle, sends nothing.
            if (scanViewPlugin != null && scanViewPlugin.getCutoutRect() != null && scanViewPlugin.getCutoutRect().rectOnVisibleView != null) {
                loadJavascript(JSUtil.setupMask(scanViewPlugin.getCutoutRect().getCutoutConfig()).toString());
                loadJavascript(JSUtil.setupConfig(getContext(), scanViewPlugin.id(), scanViewPlugin.getCutoutRect().getCutoutConfig(), scanViewPlugin.scanViewPluginConfig.scanFeedbackConfig, scanViewPlugin.getCutoutRect().rectOnVisibleView).toString());
            }
        }
    }

    // update cutout
    public void updateCutouts(String id, boolean animate) {
        loadJavascript(JSUtil.updateCutout(id, animate).toString());
    }

    public void setScanDelayTime(double scanDelayTime, String id) {
        // NaN and zero both send nothing.
        if (!Double.isNaN(scanDelayTime) && scanDelayTime != 0) {
            loadJavascript(JSUtil.setupDelayTime(scanDelayTime, id).toString());
        }
    }

    public void setCameraView(CameraView cameraView) {
    }

    /**
     * Converts a float point to integer coordinates by truncating toward zero, so (3.9, -1.7)
     * becomes (3, -1).
     */
    private final class ShapePoint extends ALPoint {
        ShapePoint(PointF pt) {
            super((int) pt.x, (int) pt.y);
        }
    }

    /**
     * Refills out with reportedPoints mapped into view coordinates. Each point is offset by the
     * camera rect origin when a rect is given, multiplied by scale and mScale with truncation,
     * then shifted by the cutout's top-left on the visible view plus x and y. For point (10, 20),
     * rect origin (5, 5), scale 2, mScale 1.5, left 100, top 50 and x = y = 0, the steps give (15,
     * 25), then (45, 75), then (145, 125).
     */
    protected void setAnimatableShapeRelativeToCutout(List<ShapePoint> out,
                                                      List<PointF> reportedPoints,
                                                      String id,
                                                      ALRect rect,
                                                      int x,
                                                      int y,
                                                      float scale, Rect rectOnVisibleView,
                                                      float mScale) {
        // Because callers reuse the same list, clearing it first means out holds only this call's
        // points.
        out.clear();
        for (int i = 0; i < reportedPoints.size(); i++) {
            out.add(new ShapePoint(reportedPoints.get(i)));
        }
        if (rect != null) {
            for (int i = 0; i < out.size(); i++) {
                out.get(i).x += rect.x;
                out.get(i).y += rect.y;
            }
        }
        for (int i = 0; i < out.size(); i++) {
            out.get(i).x = (int) (out.get(i).x * scale * mScale);
            out.get(i).y = (int) (out.get(i).y * scale * mScale);
        }
        if (rectOnVisibleView != null) {
            for (int i = 0; i < out.size(); i++) {
                out.get(i).x += rectOnVisibleView.left + x;
                out.get(i).y += rectOnVisibleView.top + y;
            }
        }
    }

    public void drawDocument(List<PointF> documentShape, String id) {
        loadJavascript(JSUtil.updateFeedbackShape(documentShape, this.getContext(), id).toString());
    }

    //draw over frame
    public void drawFeedback(List<PointF> hullPoints,
                             ALRect cameraRect,
                             float scale,
                             float minDim,
                             String color,
                             String id,
                             int x,
                             int y,
                             ScanFeedbackConfig.ScanFeedbackStyle feedbackStyle,
                             Rect rectOnVisibleView) {

        // Only the first four points are inspected below, so shorter hulls are ignored.
        if (hullPoints.size() < 4) {
            return;
        }
        // A hull whose first four points all sit at the origin is dropped.
        if (hullPoints.get(1).x == 0
                && hullPoints.get(0).x == 0
                && hullPoints.get(2).x == 0
                && hullPoints.get(3).x == 0
                && hullPoints.get(3).y == 0
                && hullPoints.get(0).y == 0
                && hullPoints.get(2).y == 0
                && hullPoints.get(1).y == 0) {
            return;
        }
        // Also dropped is a hull with this pattern: the second point is exactly 2 to the right of
        // the first, the third and fourth share an x, the first and fourth share a y, and the
        // second and third share a y. Such a hull is still drawn when the style is null, Rect or
        // ContourRect.
        if ((hullPoints.get(1).x - hullPoints.get(0).x) == 2
                && (hullPoints.get(2).x - hullPoints.get(3).x) == 0
                && (hullPoints.get(3).y - hullPoints.get(0).y) == 0
                && (hullPoints.get(2).y - hullPoints.get(1).y) == 0
                && feedbackStyle != null
                && feedbackStyle != ScanFeedbackConfig.ScanFeedbackStyle.Rect
                && feedbackStyle != ScanFeedbackConfig.ScanFeedbackStyle.ContourRect) {
            return;
        }

        updateShape(hullPoints, cameraRect, scale, id, x, y, rectOnVisibleView, minDim);
    }

    /**
     * Sends a hull only when it differs from the last one sent. It counts as changed when exactly
     * one of the two lists is null, their sizes differ, or any raw point moved more than 10 on
     * either axis. For example, last (0, 0) and new (5, 12) differ by dy 12 and are sent, while
     * new (8, 9) is not. If both lists are null, nothing happens.
     */
    public void updateShape(List<PointF> hullPoints,
                            ALRect cameraRect,
                            float scale,
                            String id,
                            int x,
                            int y,
                            Rect rectOnVisibleView,
                            float mScale) {

        //comparing newly calculated shape with last one
        boolean changed = false;
        if ((lastReportedShape != null || hullPoints != null)) {
            if (lastReportedShape == null || hullPoints == null || lastReportedShape.size() != hullPoints.size()) {
                changed = true;
            } else {
                for (int i = 0; i < lastReportedShape.size(); i++) {
                    float dx = Math.abs(lastReportedShape.get(i).x - hullPoints.get(i).x);
                    float dy = Math.abs(lastReportedShape.get(i).y - hullPoints.get(i).y);

                    if (dx > 10 || dy > 10) {
                        changed = true;
                        break;
                    }
                }
            }
        }

        if (changed) {
            // The list reference itself is kept, so the next comparison sees any later changes the
            // caller makes to it.
            lastReportedShape = hullPoints;
            setAnimatableShapeRelativeToCutout(cutoutShapePoints, hullPoints, id, cameraRect, x, y, scale, rectOnVisibleView, mScale);

            // The mapping runs a second time here, into viewShapePoints, and the page receives the
            // fresh PointF copy it returns.
            loadJavascript(JSUtil.updateFeedbackShape(this.getViewRelativePointListFromCutoutRelativeShape(hullPoints, id, cameraRect, x, y, scale, rectOnVisibleView, mScale), this.getContext(), id).toString());
        }

    }

    //auxiliar function
    public List<PointF> getViewRelativePointListFromCutoutRelativeShape(List<PointF> cutoutRelativePointList, String id, ALRect cameraRect, int x, int y, float scale, Rect rectOnVisibleView, float mScale) {
        // Maps the points into the shared viewShapePoints buffer. It then copies them into a new
        // PointF list, so the result stays valid after the next call refills the buffer.
        setAnimatableShapeRelativeToCutout(viewShapePoints, cutoutRelativePointList, id, cameraRect, x, y, scale, rectOnVisibleView, mScale);
        ArrayList<PointF> viewShapePointsPt = new ArrayList<PointF>(viewShapePoints.size());
        for (int i = 0; i < viewShapePoints.size(); i++) {
            viewShapePointsPt.add(new PointF(viewShapePoints.get(i).x, viewShapePoints.get(i).y));
        }
        return viewShapePointsPt;
    }

    public int getScaleWebView(WebView webView) {
        Point size = new Point();
        ((WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        // Returns display width over the web view's current height, times ten and truncated. A
        // 1080-pixel-wide display over a 1920-pixel-high view gives 5.625, returned as 5.
        return (int) ((size.x / (double) (webView.getBottom() - webView.getTop())) * 10);
    }

    //auxiliar function for sending js commands to webview
    protected void loadJavascript(String script) {
        // Scripts sent before the UI page finishes loading are discarded, not queued.
        if (pageLoaded)
            loadUrl("javascript:" + script);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // The WebView still handles the touch, but returning false means the event is not reported
        // as consumed by this view.
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        setWebChromeClient(null);
        clearHistory();
        // destroy releases the WebView, so this instance must not be used again after detaching.
        destroy();
        super.onDetachedFromWindow();
    }
}
