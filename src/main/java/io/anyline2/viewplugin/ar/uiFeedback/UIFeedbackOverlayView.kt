/*
 * Builds one UI feedback overlay element and keeps it up to date: a TextView, an ImageView, or no
 * view with sound playback through SoundUtil, chosen by the element's content type. The
 * constructor creates the view and wraps it in a UIFeedbackElementOverlayViewHolder with the
 * overlay config. It then applies the default attributes before the default content. updateContent
 * and shouldBeRemoved share lastContent and lastUpdateTime: content stays active until its
 * durationMills has passed since the last update, or indefinitely when durationMills is zero or
 * negative.
 */
package io.anyline2.viewplugin.ar.uiFeedback

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import io.anyline2.util.SoundUtil
import io.anyline2.viewplugin.ar.BaseOverlayView
import io.anyline2.viewplugin.ar.BaseVisibleOverlay
import io.anyline2.viewplugin.ar.OverlayAnchor
import io.anyline2.viewplugin.ar.config.UIFeedbackElementAttributesConfig
import io.anyline2.viewplugin.ar.config.UIFeedbackElementConfig
import io.anyline2.viewplugin.ar.config.UIFeedbackElementContentConfig

import java.io.IOException

class UIFeedbackOverlayView internal constructor(
    context: Context,
    visibleOverlay: BaseVisibleOverlay?,
    uiConfigElement: UIFeedbackElementConfig,
    reporter: UIFeedbackOverlayInfoReporter
) : BaseOverlayView(visibleOverlay) {

    private val elementConfig: UIFeedbackElementConfig = uiConfigElement
    var overlayViewHolder: UIFeedbackElementOverlayViewHolder? = null

    /**
     * Time of the last accepted content update, in milliseconds. Together with
     * lastContent.durationMills it decides whether that content is still active.
     */
    private var lastUpdateTime: Long = System.currentTimeMillis()
    /**
     * Assigned only for SOUND elements, and updateContent reads it only on the SOUND path.
     */
    private lateinit var soundUtil: SoundUtil
    /**
     * Most recent content accepted by updateContent. It stays null until then, which makes
     * shouldBeRemoved return true.
     */
    internal var lastContent: UIFeedbackElementContentConfig? = null

    init {
        // Creates the view for the configured content type
        if (overlayViewHolder == null) {
            val view: View? =
                when (uiConfigElement.contentType) {
                    UIFeedbackElementConfig.ElementType.TEXT -> {
                        val view = TextView(context)

                        uiConfigElement.overlay?.let {
                            // Text is aligned towards the side opposite to the anchor
                            view.gravity = when (OverlayAnchor(it.anchor).yAnchor) {
                                OverlayAnchor.YAnchor.TOP -> Gravity.BOTTOM
                                OverlayAnchor.YAnchor.BOTTOM -> Gravity.TOP
                                else -> Gravity.CENTER_VERTICAL
                            } + when (OverlayAnchor(it.anchor).xAnchor) {
                                OverlayAnchor.XAnchor.LEFT -> Gravity.END
                                OverlayAnchor.XAnchor.RIGHT -> Gravity.START
                                else -> Gravity.CENTER_HORIZONTAL
                            }
                            view.setTextColor(Color.WHITE)
                        }
                        view
                    }
                    UIFeedbackElementConfig.ElementType.IMAGE -> {
                        val view = ImageView(context)

                        uiConfigElement.overlay?.let {
                            view.scaleType = ImageView.ScaleType.FIT_XY
                        }
                        view
                    }
                    UIFeedbackElementConfig.ElementType.SOUND -> {
                        // Sound elements get no view, so the holder is built with a null view and
                        // updateContent falls through to playback.
                        soundUtil = SoundUtil(context)
                        null
                    }
                    else -> {
                        null
                    }
                }

            overlayViewHolder = UIFeedbackElementOverlayViewHolder(
                view,
                uiConfigElement.overlay
            )
            // Attributes are applied before the default content, and only to a view that already
            // exists in the holder.
            uiConfigElement.defaultAttributes?.let {
                updateAttributes(context, it, reporter)
            }
            uiConfigElement.defaultContent?.let {
                updateContent(context, it, reporter)
            }
        }
    }


    fun updateContent(
        context: Context,
        newElementContent: UIFeedbackElementContentConfig,
        reporter: UIFeedbackOverlayInfoReporter
    ): Boolean {
        // New content is refused while the previous content is still active and the new
        // priorityLevel is numerically larger. Example: last durationMills is 3000, set at time
        // 10000. At time 12000, 13000 > 12000, so it is still active, and priority 2 arriving
        // after priority 1 returns false without changing any state.
        if (lastContent?.let {
                it.durationMills.toInt() <= 0 || it.durationMills + lastUpdateTime > System.currentTimeMillis()
            } == true
            &&
            lastContent != null
            &&
            newElementContent.priorityLevel > lastContent!!.priorityLevel
        ) {
            return false
        }

        var contentPresented = false
        var viewUpdated = false
        // For text and image elements the holder decides whether the content was presented, and
        // viewUpdated keeps the sound path from running for them.
        overlayViewHolder?.let {
            if (it.view != null) {
                contentPresented =
                    it.updateViewContent(context, newElementContent, reporter)
                viewUpdated = true
            }
        }

        if (!viewUpdated && elementConfig.contentType == UIFeedbackElementConfig.ElementType.SOUND) {

            if (newElementContent.contentValue.isNotEmpty()) {
                // The sound is loaded only when its value differs from the last content, so
                // repeating the same value only replays it.
                if (newElementContent.contentValue != lastContent?.contentValue) {
                    try {
                        val soundObject = soundUtil.loadSoundFromAssets(newElementContent.contentValue)
                        // A zero duration is replaced by the sound's own length, written into the
                        // passed content object, so the activity window follows the playback time.
                        if (newElementContent.durationMills == 0) {
                            newElementContent.durationMills = soundObject.soundDuration
                        }
                    } catch (e: IOException) {
                        // A missing asset is only reported, and playSound below still runs with
                        // the same value.
                        reporter.reportMessage(
                            UIFeedbackOverlayInfoEntry(
                                UIFeedbackOverlayInfoEntry.Level.Warning,
                                "Sound not found for resource ${newElementContent.contentValue}."
                            )
                        )
                    }
                }

                try {
                    // An IllegalArgumentException from playback is caught, so the content and time
                    // are still recorded below.
                    soundUtil.playSound(newElementContent.contentValue)
                } catch (e: java.lang.IllegalArgumentException) {
                    contentPresented = false
                }
            }
        }

        // State is updated even when nothing was presented, so the new content's duration window
        // starts now.
        lastUpdateTime = System.currentTimeMillis()
        lastContent = newElementContent
        return contentPresented
    }

    fun updateAttributes(
        context: Context,
        customAttributes: UIFeedbackElementAttributesConfig,
        reporter: UIFeedbackOverlayInfoReporter
    ) {
        overlayViewHolder?.view?.let { view ->
            if (view is TextView) {

                customAttributes.textAlignment?.let {
                    // The vertical bits are kept and only the horizontal part is replaced. For
                    // example, BOTTOM plus END with LEFT alignment becomes BOTTOM plus START.
                    view.gravity = (view.gravity and Gravity.VERTICAL_GRAVITY_MASK) + when (it) {
                        UIFeedbackElementAttributesConfig.TextAlignment.LEFT -> Gravity.START
                        UIFeedbackElementAttributesConfig.TextAlignment.RIGHT -> Gravity.END
                        else -> Gravity.CENTER_HORIZONTAL
                    }
                }

                customAttributes.backgroundColor?.let {
                    // Colors are configured as hex digits without the leading hash, so "FF0000"
                    // becomes "#FF0000". Color.parseColor throws IllegalArgumentException for a
                    // value it cannot parse.
                    view.setBackgroundColor(Color.parseColor("#$it"))
                }

                customAttributes.textColor?.let {
                    view.setTextColor(Color.parseColor("#$it"))
                }
            } else if (view is ImageView) {
                customAttributes.imageScaleType?.let {
                    // Any value not listed falls back to FIT_CENTER.
                    view.scaleType = when (it) {
                        UIFeedbackElementAttributesConfig.ImageScaleType.CENTER -> ImageView.ScaleType.CENTER
                        UIFeedbackElementAttributesConfig.ImageScaleType.CENTER_CROP -> ImageView.ScaleType.CENTER_CROP
                        UIFeedbackElementAttributesConfig.ImageScaleType.FIT_XY -> ImageView.ScaleType.FIT_XY
                        else -> ImageView.ScaleType.FIT_CENTER
                    }
                }

                customAttributes.backgroundColor?.let {
                    view.setBackgroundColor(Color.parseColor("#$it"))
                }
            }
        }
    }

    /**
     * Returns true when no content was ever set, or when the last content had a positive duration
     * that has elapsed. Content with a zero or negative duration never passes this check.
     */
    override fun shouldBeRemoved() =
        lastContent?.let {
            it.durationMills.toInt() <= 0 || it.durationMills + lastUpdateTime > System.currentTimeMillis()
        } != true

}
