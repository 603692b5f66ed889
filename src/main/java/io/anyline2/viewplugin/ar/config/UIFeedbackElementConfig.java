/*
 * One feedback element as mapped by Moshi from JSON. It exposes only getters, so its values come
 * from deserialization. The triggers field starts as an empty list, while every other field starts
 * null. @Valid marks the nested overlay, attribute, content and trigger configs for bean
 * validation.
 */
package io.anyline2.viewplugin.ar.config;

import com.squareup.moshi.Json;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;

/**
 * One feedback element: what it shows, where, and which triggers change it.
 */
public class UIFeedbackElementConfig {
    @Json(name = "id")
    private String id;
    @Json(name = "contentType")
    private UIFeedbackElementConfig.ElementType contentType;
    @Json(name = "overlay")
    @Valid
    private OverlayConfig overlay;
    @Json(name = "defaultAttributes")
    @Valid
    private UIFeedbackElementAttributesConfig defaultAttributes;
    @Json(name = "defaultContent")
    @Valid
    private UIFeedbackElementContentConfig defaultContent;
    /**
     * Starts empty, so an element read without triggers returns an empty list.
     */
    @Json(name = "triggers")
    @Valid
    private List<UIFeedbackElementTriggerConfig> triggers = new ArrayList<>();

    public String getId() {
        return this.id;
    }

    public UIFeedbackElementConfig.ElementType getContentType() {
        return this.contentType;
    }

    public OverlayConfig getOverlay() {
        return this.overlay;
    }

    public UIFeedbackElementAttributesConfig getDefaultAttributes() {
        return this.defaultAttributes;
    }

    public UIFeedbackElementContentConfig getDefaultContent() {
        return this.defaultContent;
    }

    public List<UIFeedbackElementTriggerConfig> getTriggers() {
        // Returns the stored list itself, so changes to it alter this config.
        return this.triggers;
    }

    /**
     * JSON names are lower case, so "sound" maps to SOUND.
     */
    public static enum ElementType {
        @Json(name = "text") TEXT,
        @Json(name = "image") IMAGE,
        @Json(name = "sound") SOUND;
    }
}
