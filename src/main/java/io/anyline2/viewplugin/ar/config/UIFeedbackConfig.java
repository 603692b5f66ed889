/*
 * Moshi-mapped root of the UI feedback configuration, holding three lists read from the JSON keys
 * elements, presetDefinitions and presets. @Valid asks validation to cascade into every list
 * entry. The constructor starts all three lists empty, so a new instance has no null lists. A
 * setter can still store null, and toString, hashCode and equals allow for that.
 */
package io.anyline2.viewplugin.ar.config;

import com.squareup.moshi.Json;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.validation.Valid;

public class UIFeedbackConfig {
    @Json(
            name = "elements"
    )
    @Valid
    private List<UIFeedbackElementConfig> elements;
    @Json(
            name = "presetDefinitions"
    )
    @Valid
    private List<UIFeedbackPresetDefinitionConfig> presetDefinitions;
    @Json(
            name = "presets"
    )
    @Valid
    private List<UIFeedbackPresetConfig> presets;

    /**
     * Each list is a fresh mutable ArrayList. The getters return the stored list itself, so a
     * caller can add entries directly to the config.
     */
    public UIFeedbackConfig() {
        this.elements = new ArrayList();
        this.presetDefinitions = new ArrayList();
        this.presets = new ArrayList();
    }

    public List<UIFeedbackElementConfig> getElements() {
        return this.elements;
    }

    /**
     * Stores the caller's list reference as given, so later changes to that list show through this
     * config.
     */
    public void setElements(List<UIFeedbackElementConfig> elements) {
        this.elements = elements;
    }

    public List<UIFeedbackPresetDefinitionConfig> getPresetDefinitions() {
        return this.presetDefinitions;
    }

    public void setPresetDefinitions(List<UIFeedbackPresetDefinitionConfig> presetDefinitions) {
        this.presetDefinitions = presetDefinitions;
    }

    public List<UIFeedbackPresetConfig> getPresets() {
        return this.presets;
    }

    public void setPresets(List<UIFeedbackPresetConfig> presets) {
        this.presets = presets;
    }

    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(UIFeedbackConfig.class.getName()).append('@').append(Integer.toHexString(System.identityHashCode(this))).append('[');
        buffer.append("elements");
        buffer.append('=');
        Object elementsValue = this.elements;
        if (elementsValue == null) {
            elementsValue = "<null>";
        }

        buffer.append(elementsValue).append(',').append("presetDefinitions").append('=');
        Object presetDefinitionsValue = this.presetDefinitions;
        if (presetDefinitionsValue == null) {
            presetDefinitionsValue = "<null>";
        }

        buffer.append(presetDefinitionsValue).append(',').append("presets").append('=');
        Object presetsValue = this.presets;
        if (presetsValue == null) {
            presetsValue = "<null>";
        }

        buffer.append(presetsValue).append(']');
        return buffer.toString();
    }

    /**
     * Hashes in the order presetDefinitions, presets, elements. With all three lists empty (each
     * hashes to 1) the result is (31 + 1) * 31 = 992, then (992 + 1) * 31 = 30783, then 30783 + 1
     * = 30784.
     */
    public int hashCode() {
        int result = 31;
        int fieldHash = this.presetDefinitions == null ? 0 : this.presetDefinitions.hashCode();
        result = (result + fieldHash) * 31;
        fieldHash = this.presets == null ? 0 : this.presets.hashCode();
        result = (result + fieldHash) * 31;
        fieldHash = this.elements == null ? 0 : this.elements.hashCode();
        return result + fieldHash;
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof UIFeedbackConfig)) {
            return false;
        } else {
            UIFeedbackConfig that = (UIFeedbackConfig)other;
            // List equality compares entries pairwise in order, so the same elements in another
            // order make the configs unequal.
            return Objects.equals(this.presetDefinitions, that.presetDefinitions) && Objects.equals(this.presets, that.presets) && Objects.equals(this.elements, that.elements);
        }
    }
}
