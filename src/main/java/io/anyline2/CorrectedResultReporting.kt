/*
 * Reports a user-corrected result. The factory's implementation checks the blob key, builds a JSON
 * body of the key and the corrected field map, and hands a post to the corrected result endpoint
 * to the SDK's worker pool instead of sending it on the caller's thread.
 */
package io.anyline2

import io.anyline2.di.reporting.NetworkInterfaceProvider
import io.anyline2.legacy.AnylineWorkerThreadPool
import org.json.JSONObject

/**
 * Sends a corrected result for a scan, keyed by its blob key, to the reporting server.
 */
interface CorrectedResultReporting {
    @Throws(IllegalArgumentException::class)
    fun reportCorrectedResult(blobKey: String, correctedResult: Map<String, String>, apiKey: String? = null)

    object Factory {
        @JvmStatic
        fun getInstance(): CorrectedResultReporting = object : CorrectedResultReporting {
            override fun reportCorrectedResult(blobKey: String, correctedResult: Map<String, String>, apiKey: String?) {
                // An empty key throws IllegalArgumentException from require, on the caller's
                // thread, before anything is queued.
                require(blobKey.isNotEmpty()) { "The result has no blobKey to report against" }
                val body = JSONObject().put("blobKey", blobKey).put("correctedResult", JSONObject(correctedResult))
                AnylineWorkerThreadPool.getInstance().execute(Runnable {
                    // The optional API key is passed through to the post, and is null when the
                    // caller gives none.
                    NetworkInterfaceProvider.provideNetworkInterface()
                        .post("/v1/corrected_result", body.toString(), apiKey)
                })
            }
        }
    }
}
