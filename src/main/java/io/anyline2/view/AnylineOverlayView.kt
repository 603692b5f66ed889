/*
 * Positions overlay child views over a camera frame that is drawn into this layout. Setting
 * frameWidth or frameHeight, and every layout pass, recomputes per-axis factors from frame pixels
 * to view pixels. placeOverlayView reads the overlay's corner coordinates, turns them into
 * fractions of the scaled frame, and stretches those fractions over a reference rectangle. It then
 * sizes and offsets the target view through applyScale and writes the result as FrameLayout
 * margins chosen by the anchor. Before the first layout, width and height are 0, so the factors
 * stay 0 until onLayout runs updateScale again.
 */
package io.anyline2.view

import android.content.Context
import android.widget.FrameLayout
import io.anyline2.model.ALPoint
import io.anyline2.model.ALRect
import io.anyline2.viewplugin.ar.BaseOverlayView
import io.anyline2.viewplugin.ar.OverlayAnchor
import io.anyline2.viewplugin.ar.OverlayAxis
import io.anyline2.viewplugin.ar.OverlayReference
import io.anyline2.viewplugin.ar.OverlayScale
import io.anyline2.viewplugin.ar.OverlayViewHolder
import io.anyline2.viewplugin.ar.config.OverlayScaleConfig
import kotlin.math.max
import kotlin.math.min

class AnylineOverlayView(context: Context) : FrameLayout(context) {

    var frameWidth: Int = 0
        set(value) {
            field = value
            updateScale()
        }
    var frameHeight: Int = 0
        set(value) {
            field = value
            updateScale()
        }
    private var widthScale: Float = 1.0f
    private var heightScale: Float = 1.0f
    var marginTop = 0
    var marginLeft = 0
    var cameraViewRect: ALRect? = null

    /**
     * These four getters return the margins and the view's own size as they are; no scale factor
     * is applied to them.
     */
    private val scaledLeft: Int
        get() = marginLeft
    private val scaledWidth: Int
        get() = width
    private val scaledTop: Int
        get() = marginTop
    private val scaledHeight: Int
        get() = height

    /**
     * Each factor is the view size divided by the frame size, for example a width of 1080 and a
     * frameWidth of 1920 give 0.5625. A zero frame dimension leaves that axis's previous factor,
     * which starts at 1.0.
     */
    private fun updateScale() {
        if (frameWidth > 0) {
            widthScale = width.toFloat() / frameWidth
        }
        if (frameHeight > 0) {
            heightScale = height.toFloat() / frameHeight
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        updateScale()
    }

    internal fun placeOverlayView(
        overlayView: BaseOverlayView,
        overlayViewHolder: OverlayViewHolder
    ) {
        val visibleOverlay = overlayView.visibleOverlay
        val targetView = overlayViewHolder.view
        if (visibleOverlay != null && targetView != null) {
            // By default the reference rectangle is the whole view, shifted by the margins.
            var overlayRect = ALRect(scaledLeft, scaledTop, scaledWidth, scaledHeight)
            var overlayScale: Float
            when (visibleOverlay.reference) {
                // With an Image reference and a known cameraViewRect, that rectangle becomes the
                // reference, and its longer side sets the scale. A 1920x1080 rect in a view 1080
                // wide gives 1080/1920 = 0.5625. Without the rect, the scale is 1 and the view
                // rectangle is kept.
                OverlayReference.Image -> {
                    cameraViewRect?.let {
                        overlayRect = it
                    }
                    cameraViewRect?.let {
                        overlayScale = if (it.w > it.h) {
                            scaledWidth.toFloat() / it.w
                        } else {
                            scaledHeight.toFloat() / it.h
                        }
                    } ?: run {
                        overlayScale = 1.0f
                    }
                }
                else -> {
                    // Other references take the factor of the frame's longer side. Equal sides
                    // take heightScale.
                    overlayScale = if (frameWidth > frameHeight) {
                        widthScale
                    } else {
                        heightScale
                    }
                }
            }
            // frame is the frame size in view pixels, used below as the denominator for the corner
            // fractions.
            val frame = ALPoint((frameWidth * overlayScale).toInt(),
                (frameHeight * overlayScale).toInt())
            val frameH = frame.y.toFloat()
            val frameW = frame.x.toFloat()
            val overlayCoordinateSystem = visibleOverlay.coordinates
            // top and bottom borders reference Y coordinate system
            val top = min(overlayCoordinateSystem.tl.y, overlayCoordinateSystem.tr.y)
            val bottom = max(overlayCoordinateSystem.bl.y, overlayCoordinateSystem.br.y)
            // left and right borders, reference X coordinate system
            val left = min(overlayCoordinateSystem.tl.x, overlayCoordinateSystem.bl.x)
            val right = max(overlayCoordinateSystem.tr.x, overlayCoordinateSystem.br.x)

            // compute margins on overlay relative to real size
            val percentageTop = top / frameH
            // The bounds become fractions of the scaled frame, so a bottom of 250 with a scaled
            // frame height of 500 gives 0.5.
            val percentageBottom = bottom / frameH
            val percentageLeft = left / frameW
            val percentageRight = right / frameW

            // compute either X or Y scale and then uniformly adjust both axis with
            // uniform ratio
            var newWidth: Int
            var newHeight: Int
            // Keeps the rectangle's longer side and derives the other from the frame's aspect. For
            // a 1080x600 rect and a 1920x1080 frame, the width stays 1080 and the height becomes
            // 0.5625*1080 = 607.
            if (overlayRect.width > overlayRect.height) {
                val ratio = frameH / frameW
                newHeight = (ratio * overlayRect.width).toInt()
                newWidth = overlayRect.width
            } else {
                val ratio = frameW / frameH
                newHeight = overlayRect.height
                newWidth = (ratio * newHeight).toInt()
            }

            // recompute rectangle
            val rect = ALRect(
                (percentageLeft * newWidth).toInt() + overlayRect.x,
                (percentageTop * newHeight).toInt() + overlayRect.y,
                ((percentageRight - percentageLeft) * newWidth).toInt(),
                ((percentageBottom - percentageTop) * newHeight).toInt()
            )

            // scale overlayView down on respective axis alignment
            val overlaySize = ALPoint(targetView.layoutParams.width,
                targetView.layoutParams.height)
            // Layout params of MATCH_PARENT or WRAP_CONTENT are not positive, so the measured size
            // is used instead.
            if (overlaySize.x <= 0) {
                overlaySize.x = targetView.width
            }
            if (overlaySize.y <= 0) {
                overlaySize.y = targetView.height
            }
            // The width-to-height ratio is taken once, before any size entry changes overlaySize.
            // KEEP_RATIO entries then use this fixed value.
            var ratio = 0.0f
            if (overlaySize.y > 0) {
                ratio = overlaySize.x.toFloat() / overlaySize.y
            }
            // Size entries are written into overlaySize in list order, so a later KEEP_RATIO entry
            // reads an axis an earlier entry has already set. With a ratio of 2, X set to 200 and
            // then Y as KEEP_RATIO at 1.0 gives 100.
            overlayViewHolder.size.asOrderedList().forEach {
                applyScale(it.first, it.second, rect, overlaySize, ratio, overlaySize)
            }
            // Offsets start at zero and are computed from the final overlaySize, so KEEP_RATIO
            // offsets scale with the overlay's resulting size.
            val offset = ALPoint(0, 0)
            overlayViewHolder.offset.asOrderedList().forEach {
                applyScale(it.first, it.second, rect, overlaySize, ratio, offset)
            }

            /* apply changes to the overlay view layout and re-draw it */
            val cameraOverlayParams = FrameLayout.LayoutParams(
                overlaySize.x,
                overlaySize.y
            )

            // determine from anchor and offset X how view is aligned
            cameraOverlayParams.leftMargin = when (overlayViewHolder.anchor.xAnchor) {
                // LEFT puts the view's right edge offset.x pixels left of the rect. RIGHT starts
                // offset.x pixels past the rect's right edge. CENTER ignores the offset.
                OverlayAnchor.XAnchor.LEFT -> rect.x - overlaySize.x - offset.x
                OverlayAnchor.XAnchor.CENTER -> (rect.w / 2 - overlaySize.x / 2) + rect.x
                OverlayAnchor.XAnchor.RIGHT -> rect.x + rect.w + offset.x
            }
            // The vertical anchor follows the same rules: TOP ends above the rect, BOTTOM starts
            // below it, and CENTER ignores offset.y.
            cameraOverlayParams.topMargin = when (overlayViewHolder.anchor.yAnchor) {
                OverlayAnchor.YAnchor.TOP -> rect.y - overlaySize.y - offset.y
                OverlayAnchor.YAnchor.CENTER -> (rect.h / 2 - overlaySize.y / 2) + rect.y
                OverlayAnchor.YAnchor.BOTTOM -> rect.y + rect.h + offset.y
            }
            // Assigning new layout params makes the target view lay itself out again at the new
            // size and margins.
            targetView.layoutParams = cameraOverlayParams
        }
    }

    companion object {
        /**
         * Writes only the chosen axis of scale. OVERLAY takes a fraction of the rect's side.
         * KEEP_RATIO derives the value from the other axis of overlaySize through ratio. FIXED_PX
         * uses scaleValue as whole pixels. Any other type leaves scale unchanged.
         */
        private fun applyScale(
            axis: OverlayAxis,
            overlayScale: OverlayScale,
            rect: ALRect,
            overlaySize: ALPoint,
            ratio: Float,
            scale: ALPoint
        ) {
            when (overlayScale.overlayScaleConfig.scaleType) {
                OverlayScaleConfig.OverlayScaleTypeConfig.OVERLAY -> {
                    when (axis) {
                        OverlayAxis.X -> {
                            scale.x = (rect.w * overlayScale.overlayScaleConfig.scaleValue).toInt()
                        }
                        OverlayAxis.Y -> {
                            scale.y = (rect.h * overlayScale.overlayScaleConfig.scaleValue).toInt()
                        }
                    }
                }
                OverlayScaleConfig.OverlayScaleTypeConfig.KEEP_RATIO -> {
                    when (axis) {
                        OverlayAxis.X -> {
                            // For example, a height of 100 with ratio 1.5 and scaleValue 2 gives a
                            // width of 300.
                            scale.x = ((overlaySize.y * ratio) * overlayScale.overlayScaleConfig.scaleValue).toInt()
                        }
                        OverlayAxis.Y -> {
                            scale.y = ((overlaySize.x / ratio) * overlayScale.overlayScaleConfig.scaleValue).toInt()
                        }
                    }
                }
                OverlayScaleConfig.OverlayScaleTypeConfig.FIXED_PX -> {
                    when (axis) {
                        OverlayAxis.X -> {
                            scale.x = overlayScale.overlayScaleConfig.scaleValue.toInt()
                        }
                        OverlayAxis.Y -> {
                            scale.y = overlayScale.overlayScaleConfig.scaleValue.toInt()
                        }
                    }
                }
                else -> {
                    // do nothing
                }
            }
        }
    }
}
