/*
 * Holds the content a preset definition stands for, as Moshi reads it from JSON: nested preset
 * uses, an overlay, a trigger, one element or a list of elements. When a key is absent, elements
 * stays an empty list because of its initializer, while presets, overlay, trigger and element stay
 * null. @Valid asks a bean validator to descend into each nested config.
 */
package io.anyline2.viewplugin.ar.config;

import com.squareup.moshi.Json;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;

/**
 * What a preset stands for; the field that its type names is the one that is filled.
 */
public class UIFeedbackPresetContentConfig {
    @Json(name = "presets")
    @Valid
    private List<UIFeedbackPresetConfig> presets;
    @Json(name = "overlay")
    @Valid
    private OverlayConfig overlay;
    @Json(name = "trigger")
    @Valid
    private UIFeedbackElementTriggerConfig trigger;
    @Json(name = "element")
    @Valid
    private UIFeedbackElementConfig element;
    @Json(name = "elements")
    @Valid
    private List<UIFeedbackElementConfig> elements = new ArrayList<>();

    public List<UIFeedbackPresetConfig> getPresets() {
        return this.presets;
    }

    public OverlayConfig getOverlay() {
        return this.overlay;
    }

    public UIFeedbackElementTriggerConfig getTrigger() {
        return this.trigger;
    }

    public UIFeedbackElementConfig getElement() {
        return this.element;
    }

    public List<UIFeedbackElementConfig> getElements() {
        return this.elements;
    }
}
