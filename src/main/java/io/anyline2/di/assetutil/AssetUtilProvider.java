/*
 * Same lazy pattern for AssetUtil. The first getInstance builds one AssetUtil and a provider that
 * returns it; setInstance replaces the provider, and null brings back a new default on next use.
 */
package io.anyline2.di.assetutil;

import io.anyline2.AssetUtil;

public interface AssetUtilProvider {

    AssetUtil provideAssetUtil();

    class Factory {
        public static AssetUtilProvider getInstance() {
            if (instance == null) {
                final AssetUtil assetUtil = new AssetUtil();
                instance = () -> assetUtil;
            }
            return instance;
        }

        public static void setInstance(final AssetUtilProvider instance) {
            Factory.instance = instance;
        }

        private static AssetUtilProvider instance;
    }
}
