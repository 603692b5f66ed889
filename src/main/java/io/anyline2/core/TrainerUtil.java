/*
 * Two static calls into the core, each returning a string. One takes an asset context JSON; the
 * other takes a context and a network implementation.
 */
package io.anyline2.core;

import io.anyline2.reporting.NetworkImplementation;

public class TrainerUtil {
  public static final String k_assetVersion = "assetVersion";
  public static final String k_assetID = "assetID";

  public static String parseContext(String assetContextJson) {
    return coreJNI.TrainerUtil_parseContext(assetContextJson);
  }

  public static String getProjectConfig(String context, NetworkImplementation networkImplementation) {
    return coreJNI.TrainerUtil_getProjectConfig(context, networkImplementation);
  }
}
