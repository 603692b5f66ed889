package io.anyline2.di.config

import com.squareup.moshi.Moshi

/**
 * Creates the default [Moshi] instance used for serialization and
 * deserialization of JSON objects.
 */
private object MoshiFactory : () -> Moshi {
    override fun invoke(): Moshi {
        // The builder gets no extra adapters or factories.
        return Moshi.Builder().build()
    }
}

object JsonPojoProviderImpl {
    val moshi: Moshi = MoshiFactory()
}
