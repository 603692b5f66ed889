/*
 * Merges several scan view plugins, built from one JSON config, into a single plugin and
 * coordinates them according to a processing mode. The init block reads the id, the mode and the
 * child configs. Each child gets a result handler that adds to a shared results list and stops
 * that child. The handler then either finishes, hides the finished cutout, stops every child or
 * moves on to the next child. setUIChangeListener installs the cutout visibility handler that
 * start and the result handler fire, so it should run before start. Image provider, barcode
 * provider, start, stop and dispose calls are passed to every child.
 */
package io.anyline2.viewplugin

import io.anyline.plugin.barcode.BarcodeFormat
import io.anyline2.Event
import io.anyline2.ScanResult
import io.anyline2.image.ImageProvider
import io.anyline2.image.NativeBarcodeProvider
import io.anyline2.view.UIChangeListener
import org.json.JSONObject

class ViewPluginComposite(
    val jsonConfig: JSONObject
) : ViewPluginBase(
) {
    val children: ArrayList<ScanViewPlugin> = ArrayList()


    /**
     * Results in arrival order. start clears this list, and its size is compared with
     * children.size to decide when the whole composite is done.
     */
    private val results: ArrayList<ScanResult> = arrayListOf()

    /**
     * Position of the running child, used only in Sequential mode. start resets it to 0, and each
     * Sequential result moves it forward by one.
     */
    var index: Int = 0
        private set

    enum class ProcessingMode {
        Parallel,
        ParallelFirstScan,
        Sequential
    }

    private val id: String
    val processingMode: ProcessingMode

    /**
     * getJSONObject and getString throw a JSONException when a key is missing, so a config without
     * viewPluginCompositeConfig, id or processingMode fails during construction.
     */
    init {
        val viewPluginCompositeJson = jsonConfig
            .getJSONObject("viewPluginCompositeConfig")
        id = viewPluginCompositeJson.getString("id")
        processingMode = parseProcessingMode(
            viewPluginCompositeJson.getString("processingMode")
        )

        initViewPlugins(viewPluginCompositeJson)
    }


    private fun initViewPlugins(
        config: JSONObject,
    ) {
        val viewPlugins = config.getJSONArray("viewPlugins")
        // Each entry must contain viewPluginConfig.pluginConfig. Otherwise construction throws
        // before any child is added.
        for (i in 0..viewPlugins.length() - 1) {
            val jsonObject = viewPlugins.getJSONObject(i)

            val viewPluginConfiguration = jsonObject.getJSONObject("viewPluginConfig")
            val scanPluginConfig = viewPluginConfiguration.getJSONObject("pluginConfig")

//            coerce to auto close
            scanPluginConfig.put("cancelOnResult", true)

            // The anonymous subclass makes each child report the composite's whole config, not its
            // own entry, as its original JSON.
            val scanViewPlugin = object : ScanViewPlugin(jsonObject) {
                override fun getOriginalJsonObject(): JSONObject = this@ViewPluginComposite.jsonConfig
            }

            // Worked example in Sequential mode with children A, B and C. A's result makes the
            // list size 1 of 3, index goes from 0 to 1, and B is shown and started. C's result
            // makes the size 3, so an empty visible list is sent and all three results are
            // delivered.
            scanViewPlugin.resultReceived = Event<ScanResult> { scanResult ->


                results.add(scanResult)
                scanViewPlugin.stop()

                if (results.size == children.size) {
                    // done, all plugins received result
                    cutoutVisibilityChangedEvent.eventReceived(listOf())
                    resultsReceived?.eventReceived(results)
                } else {
                    // there are other plugins running

                    when (processingMode) {
                        ProcessingMode.Parallel -> {
                            // just deactivate the found result plugin
                            cutoutVisibilityChangedEvent.eventReceived(getPendingPluginIds())
                        }

                        // Delivers the results gathered so far, which is normally the single first
                        // result, because stop() halts every child.
                        ProcessingMode.ParallelFirstScan -> {
                            // when receiving a result set all plugins inactive
                            stop()
                            // update visibility
                            cutoutVisibilityChangedEvent.eventReceived(getPendingPluginIds())
                            resultsReceived?.eventReceived(results)
                        }

                        ProcessingMode.Sequential -> {
                            // just start the next plugin
                            index++
                            cutoutVisibilityChangedEvent.eventReceived(listOf(children[index].id()))
                            children[index].start()
                        }
                    }
                }
            }

            // Scan info, skipped runs, errors and visual feedback from any child are passed
            // unchanged to the composite's own events.
            scanViewPlugin.scanInfoReceived = Event<JSONObject> { scanInfo ->
                scanInfoReceived?.eventReceived(scanInfo)
            }
            scanViewPlugin.runSkippedReceived = Event<JSONObject> { runSkippedInfo ->
                runSkippedReceived?.eventReceived(runSkippedInfo)
            }
            scanViewPlugin.errorReceived = Event<JSONObject> { error ->
                errorReceived?.eventReceived(error)
            }
            scanViewPlugin.visualFeedbackReceived = Event<JSONObject> {
                visualFeedbackReceived?.eventReceived(it)
            }


            children.add(scanViewPlugin)
        }
    }

    /**
     * Returns the child ids that match no result's pluginId, in child order. For example, with
     * children A, B and C and a result from B, it returns A and C.
     */
    private fun getPendingPluginIds(): List<String> {
        val currentIds = children.map { it.id() }
        val finishedIds = results.map { it.pluginId }
        val pendingIds = mutableListOf<String>()
        currentIds.forEach {
            if (!finishedIds.contains(it)) {
                pendingIds.add(it)
            }
        }

        return pendingIds
    }


    /**
     * The match ignores case. Any other string, including unknown or misspelled values, selects
     * Parallel.
     */
    private fun parseProcessingMode(processingModeString: String): ProcessingMode {
        return when {
            processingModeString.equals("sequential", true) -> ProcessingMode.Sequential
            processingModeString.equals("parallelFirstScan", true) -> ProcessingMode.ParallelFirstScan
            else -> ProcessingMode.Parallel
        }
    }

    /**
     * The UI listener must reach every child, and the visibility handler is chosen once here from
     * the mode.
     */
    override fun setUIChangeListener(listener: UIChangeListener) {
        for (child in children) {
            child.setUIChangeListener(listener)
        }

        cutoutVisibilityChangedEvent = when (processingMode) {
            // Hides each child whose id is not in the given list. This handler only hides cutouts
            // and never shows one, so cutouts not yet hidden keep whatever visibility they already
            // have.
            ProcessingMode.Parallel, ProcessingMode.ParallelFirstScan -> Event<List<String>> { visiblePlugins ->
                val activeIds = children.map { it.id() }
                val inactivePlugins = mutableListOf<String>()
                activeIds.forEach {
                    if (!visiblePlugins.contains(it)) {
                        inactivePlugins.add(it)
                    }
                }

                for (inactivePlugin in inactivePlugins) {
                    children.filter { it.id() == inactivePlugin }.forEach {
                        listener.onCutoutVisibility(
                            it, false
                        )
                    }
                }
            }

            // Ignores the list contents except whether the list is empty. It hides the child
            // before index, if there is one, and shows children[index] only for a non-empty list.
            // With an empty list, only the previous child is hidden.
            ProcessingMode.Sequential -> Event<List<String>> { visiblePlugins ->
                if (index > 0) {
                    listener.onCutoutVisibility(
                        children[index - 1], false
                    )
                }

                if (visiblePlugins.isNotEmpty()) {
                    listener.onCutoutVisibility(
                        children[index], true
                    )
                }
            }
        }

    }


    /**
     * In parallel modes, the active plugins are the children with no result yet; in Sequential
     * mode, only the child at index is active.
     */
    override fun getActiveScanViewPlugin(): List<ScanViewPlugin> {
        return when (processingMode) {
            ProcessingMode.Parallel, ProcessingMode.ParallelFirstScan -> {
                val finishedPluginIds = results.map { it.pluginId }
                // in parallel mode, return all idle plugins (that have not yet given a result)
                children.filter { !finishedPluginIds.contains(it.id()) }
            }

            ProcessingMode.Sequential -> {
                // in sequential mode, return only the current plugin
                listOf<ScanViewPlugin>(children[index])
            }
        }
    }


    override fun id(): String {
        return id
    }

    override fun children(): List<ScanViewPlugin> {
        return children
    }


    override fun subscribeToImageProvider(imageProvider: ImageProvider) {
        for (viewPlugin in children) {
            viewPlugin.subscribeToImageProvider(imageProvider)
        }
    }

    override fun unsubscribeFromImageProvider(imageProvider: ImageProvider) {
        for (viewPlugin in children) {
            viewPlugin.unsubscribeFromImageProvider(imageProvider)
        }
    }

    override fun subscribeToNativeBarcodeProvider(
        nativeBarcodeProvider: NativeBarcodeProvider,
        supportedFormats: List<BarcodeFormat>?
    ) {
        for (viewPlugin in children) {
            viewPlugin.subscribeToNativeBarcodeProvider(
                nativeBarcodeProvider, supportedFormats
            )
        }
    }

    override fun unsubscribeFromNativeBarcodeProvider(nativeBarcodeProvider: NativeBarcodeProvider) {
        for (viewPlugin in children) {
            viewPlugin.unsubscribeFromNativeBarcodeProvider(nativeBarcodeProvider)
        }
    }


    /**
     * True when at least one child reports a running scan plugin.
     */
    override fun isScanPluginRunning(): Boolean {
        return children.map {
            it.isScanPluginRunning()
        }.any {
            it == true
        }
    }


    override fun isStarted(): Boolean {
        return children.any {
            it.isStarted()
        }
    }


    /**
     * Clearing results and resetting index lets the same composite start again from scratch after
     * an earlier run.
     */
    override fun start() {
        results.clear()
        index = 0
        when (processingMode) {
            ProcessingMode.Parallel, ProcessingMode.ParallelFirstScan -> {
                // all scan view plugins are allowed to run at the same time
                // setting the cutout visibility
                cutoutVisibilityChangedEvent.eventReceived(getPendingPluginIds())

                for (viewPlugin in children) {
                    viewPlugin.start()
                }
            }

            // Only the first child is shown and started. If there are no children, children[0]
            // throws.
            ProcessingMode.Sequential -> {



                cutoutVisibilityChangedEvent.eventReceived(listOf(children[index].id()))

                children[index].start()
            }
        }
    }

    /**
     * Stops every child but keeps results and index, so calling getPendingPluginIds after stop
     * still reflects the finished children.
     */
    override fun stop() {
        for (viewPlugin in children) {
            viewPlugin.stop()
        }
    }

    /**
     * Drops the event handlers before disposing and removing the children, so later calls reach no
     * children.
     */
    override fun dispose() {
        brightnessUpdatedEvent = null
        cutoutVisibilityChangedEvent = null
        resultBeepTriggeredEvent = null
        resultBlinkTriggeredEvent = null
        visualFeedbackReceivedEvent = null
        resultReceived = null
        for (viewPlugin in children) {
            viewPlugin.dispose()
        }
        children.clear()
    }
}
