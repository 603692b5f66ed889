package io.anyline2

import android.os.Build
import org.json.JSONObject

/**
 * A class containing all environment information like app/sdk version, install id and cache policy
 */
class AppEnvironment(
    val cacheConfig: CacheConfig,
    val wrapperConfig: WrapperConfig
) {
    /**
     * @return A new instance of the environment
     */
    companion object {
        /**
         * Every call builds a new instance with nothing cached, so all properties below are read
         * again at each call.
         */
        @JvmStatic
        @JvmOverloads
        fun getInstance(
            cacheConfig: CacheConfig = CacheConfig.Preset.Default,
            wrapperConfig: WrapperConfig = WrapperConfig.Native
        ) = AppEnvironment(cacheConfig, wrapperConfig)
    }

    /**
     * Get JSON representation with AppEnvironment properties
     *
     * @return jsonObject with AppEnvironmentProperties
     */
    fun toJsonString(): String {
        val jsonObject: JSONObject =
            JsonParser.getInstance().createJSONFromAppEnvironment(this)
        return jsonObject.toString()
    }

    /**
     * All of these values are fixed when the instance is constructed.
     */
    val osVersion: String = Build.VERSION.SDK_INT.toString()
    val deviceType = "${Build.MANUFACTURER}:${Build.MODEL}"
    /**
     * Throws NullPointerException if the factory returns null.
     */
    val uuid: String = ManagesUUID.Factory.getInstance()!!.uuid
    val anylineBuildNumber: String = "520000350"
    val anylineVersionNumber: String = "52.0.1"
    val appBuildNumber: String = ContextUtils.getAppBuildNumber()
    val appVersionNumber: String = ContextUtils.getAppVersionName()
    val appBundleId: String = ContextUtils.getAppPackageName()
    val platform: String = "android"
    val envPath: String = ContextUtils.getAbsolutePath()
    val maxRunMetricCollectionSize: Int = 1000
}
