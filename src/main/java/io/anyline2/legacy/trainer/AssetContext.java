package io.anyline2.legacy.trainer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Names the assets to install: by asset id, or through a project or product and its stage.
 */
public abstract class AssetContext {
    private final String assetId;
    private final String stage;

    protected AssetContext(String assetId, String stage) {
        this.assetId = assetId;
        this.stage = stage;
    }

    public String getAssetId() {
        return assetId;
    }

    public String getStage() {
        return stage;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("assetId", assetId);
            json.put("stage", stage);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
