/*
 * Carries a plugin's id, its decoded barcode and the crop rect it was read from; each is stored as
 * set and read back unchanged, and stays null until it is set.
 */
package io.anyline.plugin.result;

/**
 * A plugin's result, as the result JSON holds it.
 */
public class PluginResult {
    private String pluginID;
    private BarcodeResult barcodeResult;
    private CropRect cropRect;

    public String getPluginID() {
        return pluginID;
    }

    public void setPluginID(String pluginID) {
        this.pluginID = pluginID;
    }

    public BarcodeResult getBarcodeResult() {
        return barcodeResult;
    }

    public void setBarcodeResult(BarcodeResult barcodeResult) {
        this.barcodeResult = barcodeResult;
    }

    public CropRect getCropRect() {
        return cropRect;
    }

    public void setCropRect(CropRect cropRect) {
        this.cropRect = cropRect;
    }
}
