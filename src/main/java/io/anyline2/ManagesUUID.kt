/*
 * Gives a stable install id: the getter reads it from the "anyline" shared preferences and, on the
 * first read, makes a random UUID and stores it there.
 */
package io.anyline2

import io.anyline2.di.context.ContextProvider
import java.util.UUID

/**
 * Keeps the install id, made once and stored in the app's preferences.
 */
interface ManagesUUID {
    val uuid: String

    object Factory {
        @JvmStatic
        fun getInstance(): ManagesUUID? = object : ManagesUUID {
            override val uuid: String
                get() {
                    val prefs = ContextProvider.getInstance().getSharedPreferences("anyline", 0)
                    // Each read goes back to the preferences, so the id lasts across restarts
                    // until the app's data is cleared.
                    return prefs.getString("uuid", null)
                        ?: UUID.randomUUID().toString().also { prefs.edit().putString("uuid", it).apply() }
                }
        }
    }
}
