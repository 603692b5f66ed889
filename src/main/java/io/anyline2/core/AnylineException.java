package io.anyline2.core;

/** An error reported by the scan core, with its reason. */
public class AnylineException extends RuntimeException {
    private final String reason;

    public AnylineException(String reason) {
        super(reason);
        this.reason = reason;
    }

    public String reason() {
        return reason;
    }
}
