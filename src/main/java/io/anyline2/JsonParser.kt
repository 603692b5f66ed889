/*
 * Turns values into org.json objects through one shared instance. createJSONFromAppEnvironment
 * writes each AppEnvironment field under its own key and nests the cache and wrapper configs as
 * small objects; createJSONFromString parses text.
 */
package io.anyline2

import org.json.JSONObject

class JsonParser private constructor() {
    fun createJSONFromAppEnvironment(env: AppEnvironment): JSONObject = JSONObject()
        .put("osVersion", env.osVersion)
        .put("deviceType", env.deviceType)
        .put("uuid", env.uuid)
        .put("anylineBuildNumber", env.anylineBuildNumber)
        .put("anylineVersionNumber", env.anylineVersionNumber)
        .put("appBuildNumber", env.appBuildNumber)
        .put("appVersionNumber", env.appVersionNumber)
        .put("appBundleId", env.appBundleId)
        .put("platform", env.platform)
        .put("envPath", env.envPath)
        .put("maxRunMetricCollectionSize", env.maxRunMetricCollectionSize)
        .put("cacheConfig", JSONObject().put("cachingEnabled", env.cacheConfig.cachingEnabled))
        .put("wrapperConfig", JSONObject().put("name", env.wrapperConfig.name))

    /**
     * Throws JSONException when the text is not a JSON object.
     */
    fun createJSONFromString(json: String): JSONObject = JSONObject(json)

    companion object {
        private val instance = JsonParser()

        @JvmStatic
        fun getInstance() = instance
    }
}
