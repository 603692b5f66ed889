package io.anyline2.core;

/** A licence check failure, with its license_error_codes value and reason. */
public class LicenseException extends Exception {
    private final int errorCode;
    private final String reason;

    public LicenseException(int errorCode, String reason) {
        super(reason);
        this.errorCode = errorCode;
        this.reason = reason;
    }

    public int errorCode() {
        return errorCode;
    }

    public String reason() {
        return reason;
    }
}
