package io.anyline2.viewplugin.ar.config;

import com.squareup.moshi.Json;

import javax.validation.Valid;

/**
 * Changes an element when a scan event arrives: scan info whose "name" equals name, or a skipped
 * run whose "code" equals name. A trigger without a name matches every event of its type.
 */
public class UIFeedbackElementTriggerConfig {
    @Json(name = "triggerType")
    private UIFeedbackElementTriggerConfig.TriggerType triggerType;
    @Json(name = "name")
    private String name;
    @Json(name = "content")
    @Valid
    private UIFeedbackElementContentConfig content;
    @Json(name = "attributes")
    @Valid
    private UIFeedbackElementAttributesConfig attributes;

    public UIFeedbackElementTriggerConfig.TriggerType getTriggerType() {
        return this.triggerType;
    }

    public String getName() {
        return this.name;
    }

    public UIFeedbackElementContentConfig getContent() {
        return this.content;
    }

    public UIFeedbackElementAttributesConfig getAttributes() {
        return this.attributes;
    }

    public static enum TriggerType {
        @Json(name = "scan_info") SCAN_INFO,
        @Json(name = "run_skipped") RUN_SKIPPED;
    }
}
