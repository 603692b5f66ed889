package io.anyline2.viewplugin.ar.config;

import com.squareup.moshi.Json;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;

/**
 * The use of a preset by name, with the values of its attributes.
 */
public class UIFeedbackPresetConfig {
    @Json(name = "presetName")
    private String presetName;
    @Json(name = "presetAttributes")
    @Valid
    private List<UIFeedbackPresetAttributeConfig> presetAttributes = new ArrayList<>();

    public String getPresetName() {
        return this.presetName;
    }

    public List<UIFeedbackPresetAttributeConfig> getPresetAttributes() {
        return this.presetAttributes;
    }
}
