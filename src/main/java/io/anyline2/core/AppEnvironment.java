package io.anyline2.core;

/**
 * Hands the app's environment to the core.
 */
public class AppEnvironment {
  public static void initWithJsonString(String json) {
    coreJNI.AppEnvironment_initWithJsonString(json);
  }

  public static void reset() {
    coreJNI.AppEnvironment_reset();
  }
}
