/*
 * A view that draws each cutout onto its canvas in the order the cutouts were added, and redraws
 * whenever add or clear changes the list.
 */
package io.anyline2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the cutouts over the camera preview.
 */
public class AnylineFeedbackView extends View {
    public int frameWidth;
    public int frameHeight;
    public float scale;
    private final List<AnylineCutoutBase> cutoutList = new ArrayList<>();

    public AnylineFeedbackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addCutout(AnylineCutoutBase cutout) {
        // A null cutout is skipped, but a redraw is still requested.
        if (cutout != null) {
            cutoutList.add(cutout);
        }
        invalidate();
    }

    public void clearCutouts() {
        cutoutList.clear();
        invalidate();
    }

    /**
     * Returns the live list, so changes made through it do not request a redraw.
     */
    public List<AnylineCutoutBase> getCutoutList() {
        return cutoutList;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (AnylineCutoutBase cutout : cutoutList) {
            cutout.draw(canvas);
        }
    }
}
