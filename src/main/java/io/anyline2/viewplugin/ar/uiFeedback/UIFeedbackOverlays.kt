/*
 * On start, builds one UIFeedbackOverlayView per configured element, adds those that have a view
 * to the overlay view, and keeps each element and view pair in views. Cutout changes, scan infos
 * and skipped runs then update those views. Each update ends with refresh, which sets visibility
 * and placement from the shared cutoutVisible and visibleOverlay state. Messages gathered in a
 * fresh reporter for each pass are sent to an info event only when there are any. The started flag
 * guards start and stop, so a repeated call does nothing.
 */
package io.anyline2.viewplugin.ar.uiFeedback

import android.content.Context

import io.anyline2.Event
import io.anyline2.model.ALRect
import io.anyline2.model.ALSquare
import io.anyline2.view.AnylineOverlayView
import io.anyline2.view.CutoutRect
import io.anyline2.viewplugin.ar.BaseVisibleOverlay
import io.anyline2.viewplugin.ar.OverlayReference
import io.anyline2.viewplugin.ar.config.UIFeedbackElementConfig
import io.anyline2.viewplugin.ar.config.UIFeedbackElementTriggerConfig

import org.json.JSONObject

/**
 * Shows the elements of a UI feedback config over the cutout, and changes them when a scan info
 * or a skipped run matches one of their triggers. An element whose content has run out is hidden.
 * What the elements report goes to the info event.
 */
class UIFeedbackOverlays(
    private val context: Context,
    private val overlayView: AnylineOverlayView,
    private val configHolder: UIFeedbackConfigHolder,
    private val elementClicked: Event<UIFeedbackOverlayViewElementEventContent>,
    private val infoReceived: Event<JSONObject>?
) {
    /**
     * Each element paired with its view, in config order; trigger walks this list to find matching
     * triggers, and stop empties it.
     */
    private val views = mutableListOf<Pair<UIFeedbackElementConfig, UIFeedbackOverlayView>>()
    private var visibleOverlay: BaseVisibleOverlay? = null
    /**
     * Starts true, so elements show before the first cutout change arrives.
     */
    private var cutoutVisible = true
    private var started = false

    fun start() {
        if (started) return
        started = true
        val reporter = UIFeedbackOverlayInfoReporter()
        configHolder.elementList.forEach { element ->
            val view = UIFeedbackOverlayView(context, visibleOverlay, element, reporter)
            // An element whose holder or view is null is kept in views but is never added to the
            // overlay view. A click reports both the Android view and the element config.
            view.overlayViewHolder?.view?.let { elementView ->
                elementView.setOnClickListener {
                    elementClicked.eventReceived(UIFeedbackOverlayViewElementEventContent(elementView, element))
                }
                overlayView.addView(elementView)
            }
            views.add(element to view)
        }
        // Runs once every view exists. visibleOverlay is still null unless postCutoutChange ran
        // before start, so in that case nothing is placed yet.
        refresh()
        // Messages from building the views go to infoReceived, not to the info argument that the
        // later calls take.
        report(reporter, infoReceived)
    }

    fun stop() {
        if (!started) return
        started = false
        // Removing the views and clearing the list lets a later start build everything again from
        // the config.
        views.forEach { (_, view) -> view.overlayViewHolder?.view?.let { overlayView.removeView(it) } }
        views.clear()
    }

    fun postCutoutChange(visible: Boolean, cutoutRect: CutoutRect, info: Event<JSONObject>?) {
        cutoutVisible = visible
        // rectOnImage has left, top, right and bottom, while ALRect takes width and height. So a
        // rect from (50,100) to (350,300) becomes ALRect(50, 100, 300, 200). A null rect leaves no
        // overlay, and the views are then shown but not placed.
        visibleOverlay = cutoutRect.rectOnImage?.let {
            BaseVisibleOverlay(OverlayReference.Image, ALSquare(ALRect(it.left, it.top, it.width(), it.height())))
        }
        views.forEach { (_, view) -> view.visibleOverlay = visibleOverlay }
        refresh()
    }

    /**
     * Scan infos match by their name and skipped runs by their code. optString gives an empty
     * string when the key is missing, so only unnamed triggers match such an event. A numeric code
     * such as 1 comes back as the string "1".
     */
    fun postScanInfo(scanInfo: JSONObject, info: Event<JSONObject>?) =
        trigger(UIFeedbackElementTriggerConfig.TriggerType.SCAN_INFO, scanInfo.optString("name"), info)

    fun postRunSkipped(runSkipped: JSONObject, info: Event<JSONObject>?) =
        trigger(UIFeedbackElementTriggerConfig.TriggerType.RUN_SKIPPED, runSkipped.optString("code"), info)

    private fun trigger(type: UIFeedbackElementTriggerConfig.TriggerType, name: String, info: Event<JSONObject>?) {
        val reporter = UIFeedbackOverlayInfoReporter()
        // For each element, every matching trigger is applied in list order, attributes before
        // content. A trigger with a null name matches any name of its type.
        views.forEach { (element, view) ->
            element.triggers.filter { it.triggerType == type && (it.name == null || it.name == name) }.forEach { trigger ->
                trigger.attributes?.let { view.updateAttributes(context, it, reporter) }
                trigger.content?.let { view.updateContent(context, it, reporter) }
            }
        }
        // Runs even when no trigger matched, so shouldBeRemoved is read again after every event.
        refresh()
        report(reporter, info)
    }

    /** Shows each element with current content over a visible cutout, placed on it, and hides the rest. */
    private fun refresh() {
        views.forEach { (_, view) ->
            val holder = view.overlayViewHolder ?: return@forEach
            // Hidden while the cutout is hidden, whatever the element's content.
            holder.setVisibility(cutoutVisible && !view.shouldBeRemoved())
            if (view.visibleOverlay != null) {
                overlayView.placeOverlayView(view, holder)
            }
        }
    }

    /**
     * Sends nothing when the reporter is empty, because toJson then returns null, and nothing when
     * no event is given.
     */
    private fun report(reporter: UIFeedbackOverlayInfoReporter, info: Event<JSONObject>?) {
        reporter.toJson()?.let { info?.eventReceived(it) }
    }
}
