package io.anyline2

/**
 * How the SDK caches the events it collects in local storage.
 */
sealed class CacheConfig(val cachingEnabled: Boolean) {
    sealed class Preset(cachingEnabled: Boolean) : CacheConfig(cachingEnabled) {
        object Default : Preset(true)
    }
}
