package io.anyline2.di.context;

import android.content.Context;

/**
 * Holds the application context that the SDK was initialised with.
 */
public class ContextProvider {
    private static Context instance;

    public static Context getInstance() {
        return instance;
    }

    public static void setInstance(Context context) {
        instance = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
