package io.anyline2

import io.anyline2.reporting.NetworkImplementation
import org.json.JSONObject

/**
 * The reporting settings that the licence check gets: where reports go.
 */
fun defaultReportingConfig(): String = JSONObject().put("url", NetworkImplementation.getBaseUrl()).toString()
