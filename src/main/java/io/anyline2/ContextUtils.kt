package io.anyline2

import io.anyline2.di.context.ContextProvider

/**
 * The app's build, version, package and files path, read from the context that init stored.
 */
object ContextUtils {
    private fun packageInfo() = ContextProvider.getInstance().let { it.packageManager.getPackageInfo(it.packageName, 0) }

    @JvmStatic
    fun getAppBuildNumber(): String = packageInfo().longVersionCode.toString()

    @JvmStatic
    fun getAppVersionName(): String = packageInfo().versionName ?: ""

    @JvmStatic
    fun getAppPackageName(): String = ContextProvider.getInstance().packageName

    @JvmStatic
    fun getAbsolutePath(): String = ContextProvider.getInstance().filesDir.absolutePath
}
