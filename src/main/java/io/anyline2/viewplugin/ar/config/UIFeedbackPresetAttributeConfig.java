/*
 * A Moshi-mapped pair that names one preset attribute and the value a preset use gives it. Only
 * the value has a setter, so it can be replaced after parsing.
 */
package io.anyline2.viewplugin.ar.config;

import com.squareup.moshi.Json;

/**
 * The value given to one attribute of a preset.
 */
public class UIFeedbackPresetAttributeConfig {
    @Json(name = "attributeName")
    private String attributeName;
    @Json(name = "attributeValue")
    private String attributeValue;

    public String getAttributeName() {
        return this.attributeName;
    }

    public String getAttributeValue() {
        return this.attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }
}
