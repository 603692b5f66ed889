/*
 * A named preset definition as Moshi reads it: its type, the attributes a use may set and the
 * content it expands to. When the key is missing, attributes keeps its empty list, while name,
 * type and presetContent stay null. @Valid makes a bean validator check the nested attribute and
 * content configs too.
 */
package io.anyline2.viewplugin.ar.config;

import com.squareup.moshi.Json;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;

/**
 * A named preset: its type, the attributes it takes and the content it stands for.
 */
public class UIFeedbackPresetDefinitionConfig {
    @Json(name = "name")
    private String name;
    @Json(name = "type")
    private UIFeedbackPresetDefinitionConfig.Type type;
    @Json(name = "attributes")
    @Valid
    private List<UIFeedbackPresetDefinitionAttributeConfig> attributes = new ArrayList<>();
    @Json(name = "presetContent")
    @Valid
    private UIFeedbackPresetContentConfig presetContent;

    public String getName() {
        return this.name;
    }

    public UIFeedbackPresetDefinitionConfig.Type getType() {
        return this.type;
    }

    public List<UIFeedbackPresetDefinitionAttributeConfig> getAttributes() {
        return this.attributes;
    }

    public UIFeedbackPresetContentConfig getPresetContent() {
        return this.presetContent;
    }

    public static enum Type {
        @Json(name = "preset") PRESET,
        @Json(name = "preset_element") PRESET_ELEMENT,
        @Json(name = "preset_element_overlay") PRESET_ELEMENT_OVERLAY,
        @Json(name = "preset_element_trigger") PRESET_ELEMENT_TRIGGER;
    }
}
