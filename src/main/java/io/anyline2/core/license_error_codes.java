/*
 * The numeric value of each code is its declaration order: LicenseNotInitialized is 0 and
 * LicenseKeyInvalid is 1.
 */
package io.anyline2.core;

public enum license_error_codes {
  LicenseNotInitialized,
  LicenseKeyInvalid;

  public final int swigValue() {
    return ordinal();
  }
}
