package io.anyline2.core;

/** A plugin config or setup error reported by the scan core. */
public class PluginException extends AnylineException {
    public PluginException(String reason) {
        super(reason);
    }
}
