package io.anyline2

/**
 * Which wrapper hosts the SDK.
 */
sealed class WrapperConfig(val name: String) {
    object Native : WrapperConfig("native")
}
