/*
 * Holds the view for one UI feedback element. Anchor, size and offset come from an optional
 * OverlayConfig, and each falls back to the base OverlayViewHolder value when the config or that
 * field is null. updateViewContent puts text into a TextView or a drawable, looked up by name,
 * into an ImageView. It reports a warning when no drawable has that name, shows the view, and
 * tells the caller whether the view's layout size was changed so the overlay size can be
 * recalculated.
 */
package io.anyline2.viewplugin.ar.uiFeedback

import android.content.Context
import android.graphics.BitmapFactory
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import io.anyline2.viewplugin.ar.OverlayAnchor
import io.anyline2.viewplugin.ar.OverlayDimension
import io.anyline2.viewplugin.ar.OverlayViewHolder
import io.anyline2.viewplugin.ar.config.OverlayConfig
import io.anyline2.viewplugin.ar.config.OverlayScaleConfig
import io.anyline2.viewplugin.ar.config.UIFeedbackElementContentConfig

class UIFeedbackElementOverlayViewHolder(
        overlayView: View?,
        private val overlayConfig: OverlayConfig?
) : OverlayViewHolder(overlayView) {

    override fun getAnchor(): OverlayAnchor =
            overlayConfig?.let { OverlayAnchor(it.anchor) } ?: super.getAnchor()

    override fun getSize(): OverlayDimension =
            overlayConfig?.sizeDimension?.let { OverlayDimension(it) } ?: super.getSize()

    override fun getOffset(): OverlayDimension =
            overlayConfig?.offsetDimension?.let { OverlayDimension(it) } ?: super.getOffset()

    /**
     * Returns true only when a bitmap was decoded and either axis of getSize() is KEEP_RATIO.
     * Views that are neither TextView nor ImageView get no content but are still made visible, and
     * so is an ImageView whose image was not found.
     */
    fun updateViewContent(context: Context, elementContent: UIFeedbackElementContentConfig, reporter: UIFeedbackOverlayInfoReporter): Boolean {
        var recalculateSize = false
        view?.apply {
            when (this) {
                is TextView -> this.text = elementContent.contentValue
                is ImageView -> {
                    // An empty content value clears the image without doing any resource lookup.
                    if (elementContent.contentValue.isEmpty()) {
                        this.setImageBitmap(null)
                    } else {
                        val imgResourceId =
                            context.resources.getIdentifier(
                                elementContent.contentValue,
                                "drawable",
                                context.packageName
                            )
                        // getIdentifier returns 0 when the app package has no drawable of that
                        // name. The image already shown is then left in place.
                        if (imgResourceId == 0) {
                            reporter.reportMessage(
                                UIFeedbackOverlayInfoEntry(
                                    UIFeedbackOverlayInfoEntry.Level.Warning,
                                    "Image not found for resource ${elementContent.contentValue}."
                                )
                            )
                        } else {
                            // decodeResource returns null when the resource can't be decoded as a
                            // bitmap. In that case nothing is set and the layout is left alone.
                            BitmapFactory.decodeResource(context.resources, imgResourceId)?.let {
                                if (getSize().overlayDimensionConfig.scaleX.scaleType == OverlayScaleConfig.OverlayScaleTypeConfig.KEEP_RATIO
                                    || getSize().overlayDimensionConfig.scaleY.scaleType == OverlayScaleConfig.OverlayScaleTypeConfig.KEEP_RATIO
                                ) {
                                    // Sizes the view to the bitmap's pixels, so a 200x100 bitmap
                                    // gives 200x100 FrameLayout params. This replaces any earlier
                                    // layout params, and the view's size then carries the image's
                                    // aspect ratio.
                                    layoutParams = FrameLayout.LayoutParams(it.width, it.height)
                                    recalculateSize = true
                                }
                                this.setImageBitmap(it)
                            }
                        }
                    }
                }
            }
            setVisibility(true)
        }
        return recalculateSize
    }

    fun setVisibility(visibility: Boolean) {
        // GONE rather than INVISIBLE, so a hidden element takes no space in the layout.
        view?.visibility = if (visibility) View.VISIBLE else View.GONE
    }
}
