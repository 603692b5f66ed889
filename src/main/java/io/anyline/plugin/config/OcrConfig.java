package io.anyline.plugin.config;

import java.util.ArrayList;
import java.util.List;

/**
 * OCR settings: the model files and the custom command file that the plugin copies.
 */
public class OcrConfig {
    private List<String> models = new ArrayList<>();
    private String customCmdFile;

    public List<String> getModels() {
        return models;
    }

    public String getCustomCmdFile() {
        return customCmdFile;
    }
}
