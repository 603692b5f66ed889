/*
 * Lets a view plugin push changes to the view that shows it, such as new cutouts, feedback
 * outlines, brightness values and its own start and stop. Calls about one plugin pass that plugin
 * along.
 */
package io.anyline2.view;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import io.anyline2.viewplugin.ScanViewPlugin;
import io.anyline2.viewplugin.ar.uiFeedback.UIFeedbackOverlayViewElementEventContent;

/**
 * What a view plugin asks of the view that shows it.
 */
public interface UIChangeListener {
    void drawVisualFeedback(ScanViewPlugin scanViewPlugin, ArrayList<Integer> points);

    /**
     * Each pair ties a plugin to its computed cutout rect.
     */
    void onCutoutChanged(List<Pair<ScanViewPlugin, CutoutRect>> cutouts);

    void onUIFeedbackElementClicked(Pair<ScanViewPlugin, UIFeedbackOverlayViewElementEventContent> element);

    void delayScanTime(ScanViewPlugin scanViewPlugin);

    void onCutoutVisibility(ScanViewPlugin scanViewPlugin, boolean visible);

    void onBlinkAnimation();

    void onBrightnessUpdate(int brightness);

    void onScanViewPluginStart(ScanViewPlugin scanViewPlugin);

    void onScanViewPluginStop(ScanViewPlugin scanViewPlugin);

    void enableOverlaysView(boolean overlaysEnabled);

    AnylineOverlayView getOverlaysView();
}
