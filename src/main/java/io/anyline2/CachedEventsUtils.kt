package io.anyline2

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object CachedEventsUtils {
    /**
     * Zips the cached events into [target], or into the app's cache directory when it is null.
     * Returns null when caching is not enabled.
     */
    @Throws(IOException::class)
    fun exportCachedEvents(context: Context, target: File?): File? {
        val eventsDir = MonitoringManager.eventsDir ?: return null
        val zip = target ?: File(context.cacheDir, "anyline_cached_events.zip")
        ZipOutputStream(FileOutputStream(zip)).use { out ->
            eventsDir.listFiles()?.filter { it.isFile }?.forEach { file ->
                out.putNextEntry(ZipEntry(file.name))
                file.inputStream().use { it.copyTo(out) }
                out.closeEntry()
            }
        }
        return zip
    }
}
