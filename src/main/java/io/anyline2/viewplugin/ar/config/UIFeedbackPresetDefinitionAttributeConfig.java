package io.anyline2.viewplugin.ar.config;

import com.squareup.moshi.Json;

/**
 * An attribute of a preset: the key elementName whose value "$" + name takes the given value.
 */
public class UIFeedbackPresetDefinitionAttributeConfig {
    @Json(name = "name")
    private String name;
    @Json(name = "elementName")
    private String elementName;

    public String getName() {
        return this.name;
    }

    public String getElementName() {
        return this.elementName;
    }
}
