package io.anyline.plugin.result;

/**
 * A decoded barcode: its text and its format name.
 */
public class BarcodeResult {
    private String value;
    private String format;

    public BarcodeResult() {
    }

    public BarcodeResult(String value, String format) {
        this.value = value;
        this.format = format;
    }

    public String getValue() {
        return value;
    }

    public String getFormat() {
        return format;
    }
}
