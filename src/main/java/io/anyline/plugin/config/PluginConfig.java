package io.anyline.plugin.config;

/**
 * A plugin's config: its id, when it starts and stops, and the section of its kind.
 */
public class PluginConfig {
    private String id;
    private int startScanDelay;
    private boolean cancelOnResult;
    private OcrConfig ocrConfig;
    private MrzConfig mrzConfig;
    private UniversalIdConfig universalIdConfig;

    public String getId() {
        return id;
    }

    public int getStartScanDelay() {
        return startScanDelay;
    }

    public boolean getCancelOnResult() {
        return cancelOnResult;
    }

    public OcrConfig getOcrConfig() {
        return ocrConfig;
    }

    public MrzConfig getMrzConfig() {
        return mrzConfig;
    }

    public UniversalIdConfig getUniversalIdConfig() {
        return universalIdConfig;
    }
}
