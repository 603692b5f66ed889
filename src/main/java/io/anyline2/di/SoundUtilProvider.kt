/*
 * Builds a new SoundUtil on each call, using the context that ContextProvider holds.
 */
package io.anyline2.di

import io.anyline2.di.context.ContextProvider
import io.anyline2.util.SoundUtil

object SoundUtilProvider {
    fun provideSoundUtil(): SoundUtil = SoundUtil(ContextProvider.getInstance())
}
