/*
 * Supplies one shared AnylineUpdater. The first getInstance builds a provider that returns the
 * same updater on every call, and setInstance swaps in another provider. Passing null to
 * setInstance makes the next getInstance build a new default.
 */
package io.anyline2.di.anylineupdater;

import io.anyline2.AnylineUpdater;

public interface AnylineUpdaterProvider {

    AnylineUpdater provideAnylineUpdater();

    class Factory {
        public static AnylineUpdaterProvider getInstance() {
            if (instance == null) {
                final AnylineUpdater anylineUpdater = new AnylineUpdater();
                instance = () -> anylineUpdater;
            }
            return instance;
        }

        public static void setInstance(final AnylineUpdaterProvider instance) {
            Factory.instance = instance;
        }

        private static AnylineUpdaterProvider instance;
    }
}
