package io.anyline2.viewplugin.ar.config;

import com.squareup.moshi.Json;

/**
 * What an element shows: a text, a drawable name or a sound asset path. A duration of zero or
 * less never expires; a higher priorityLevel number is the lower priority.
 */
public class UIFeedbackElementContentConfig {
    @Json(name = "contentValue")
    private String contentValue = "";
    @Json(name = "durationMills")
    private int durationMills;
    @Json(name = "priorityLevel")
    private int priorityLevel;

    public String getContentValue() {
        return this.contentValue;
    }

    public int getDurationMills() {
        return this.durationMills;
    }

    public void setDurationMills(int durationMills) {
        this.durationMills = durationMills;
    }

    public int getPriorityLevel() {
        return this.priorityLevel;
    }
}
