/*
 * An asset context that also names a product. toJSONObject adds a "product" key next to the
 * assetId and stage that AssetContext writes. A null product name leaves the key out, because
 * org.json's put removes the mapping when the value is null.
 */
package io.anyline2.legacy.products;

import io.anyline2.legacy.trainer.AssetContext;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductContext extends AssetContext {
    private final Product product;

    public ProductContext(Product product, String assetId, String stage) {
        super(assetId, stage);
        this.product = product;
    }

    public Product getProduct() {
        return product;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject json = super.toJSONObject();
        try {
            json.put("product", product.getProduct());
        } catch (JSONException e) {
            // A String value under a fixed key cannot make put throw, so the checked exception is
            // rethrown as unchecked.
            throw new IllegalStateException(e);
        }
        return json;
    }

    public static class Product {
        private final String product;

        public Product(String product) {
            this.product = product;
        }

        public String getProduct() {
            return product;
        }
    }
}
