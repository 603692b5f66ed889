package io.anyline2

import android.content.Context
import java.io.File

/**
 * Holds where the SDK caches its collected events. Caching is on between initialize and reset.
 */
object MonitoringManager {
    @Volatile
    var eventsDir: File? = null
        private set

    fun initialize(context: Context) {
        eventsDir = File(context.filesDir, "anyline/events").apply { mkdirs() }
    }

    fun reset() {
        eventsDir = null
    }
}
