/*
 * An asset context that also names a project. toJSONObject adds projectId to AssetContext's
 * assetId and stage.
 */
package io.anyline2.legacy.trainer;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectContext extends AssetContext {
    private final String projectId;

    public ProjectContext(String projectId, String assetId, String stage) {
        super(assetId, stage);
        this.projectId = projectId;
    }

    public String getProjectId() {
        return projectId;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject json = super.toJSONObject();
        try {
            // A null projectId leaves the key out, because org.json's put removes the mapping when
            // the value is null.
            json.put("projectId", projectId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
