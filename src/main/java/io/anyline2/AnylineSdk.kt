package io.anyline2

import android.content.Context
import io.anyline2.core.LicenseCheck
import io.anyline2.core.LicenseException
import io.anyline2.core.license_error_codes
import io.anyline2.di.context.ContextProvider
import io.anyline2.di.reporting.NetworkInterfaceProvider
import io.anyline2.legacy.util.AssetUtil
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

/**
 * This is the main class of the Anyline SDK.
 * To use the SDK use the function [io.anyline2.AnylineSdk.init]
 * with a valid license key.
 */
object AnylineSdk {
    /**
     * Runs on first access to AnylineSdk, so both native libraries are loaded before init or any
     * other member is used. The load order is opencv_java3_al first, then anylineCore.
     */
    init {
        System.loadLibrary("opencv_java3_al")
        System.loadLibrary("anylineCore")
    }


    /**
     * Holds the path prefix for all assets to copy from - or load assets from assets folder
     * Default is the empty string - if the assets folder root should be used
     */
    var assetPathPrefix: String = ""

    /**
     * Initializes the Anyline Engine with the provided license key, context and the selected configurations.
     *
     * @param licenseKey Valid trial or commercial license key.
     * @param context application Context which is used for reporting and initialization.
     * @param assetPathPrefix the subfolder from assets resources to be used - or pass the root folder of the assets folder if not in subfolder - basically without prefix
     * @param cacheConfigPreset Cache Configuration to purge the data collected to the local storage.
     * @param wrapperConfig All wrapper specific information. For the native SDK just leave the default `WrapperConfig.Native`.
     */
    @Throws(LicenseException::class)
    @JvmStatic
    @JvmOverloads
    fun init(
        licenseKey: String?,
        context: Context,
        assetPathPrefix: String = "",
        cacheConfigPreset: CacheConfig.Preset = CacheConfig.Preset.Default,
        wrapperConfig: WrapperConfig = WrapperConfig.Native
    ) {
        // This is stored before anything that can fail, so the prefix stays set even when init
        // throws.
        this.assetPathPrefix = assetPathPrefix
        // Create the AppEnvironment before retrieving filesDir
        ContextProvider.setInstance(context)
        val env = AppEnvironment.getInstance(cacheConfigPreset, wrapperConfig)
        // The native environment is set up from this JSON before the license check, so the core
        // sees the cache and wrapper settings first.
        io.anyline2.core.AppEnvironment.initWithJsonString(env.toJsonString())
        val filesPath = context.filesDir.absolutePath
        // Any failure in this block, whether from the license check, asset copying or monitoring,
        // reaches the caller as a LicenseException.
        try {
            NetworkInterfaceProvider.withNetworkInterface { networkInterface ->
                LicenseCheck.getInstance().init(
                    licenseKey,
                    filesPath,
                    context.packageName,
                    AppEnvironment.getInstance().platform,
                    networkInterface,
                    defaultReportingConfig()
                )
            }

            // Assets are copied only after the license check has returned without throwing.
            copyModuleAssets(context)
            MonitoringManager.initialize(context)
        } catch (e: LicenseException) {
            // The exception is rebuilt with the same code and reason, and the original is not
            // attached as a cause.
            throw LicenseException(e.errorCode(), e.reason())
        } catch (e: Exception) {
            // Any other exception, including IOException or JSONException from copyModuleAssets,
            // becomes LicenseNotInitialized, and its cause is dropped.
            throw LicenseException(
                license_error_codes.LicenseNotInitialized.swigValue(),
                license_error_codes.LicenseNotInitialized.toString()
            )
        }
    }

    /**
     * Cleanup Caches and Uninitialize SDK
     */
    @JvmStatic
    internal fun reset() {
        // Teardown runs in the reverse order of init: monitoring first, then the license, then the
        // native environment.
        MonitoringManager.reset()
        LicenseCheck.getInstance().reset()
        io.anyline2.core.AppEnvironment.reset()
    }

    /**
     * Returns the expiry date for the given license key
     *
     * @return Date object presenting expiry date.
     * @throws LicenseException if the SDK is not initialized or the license holds no valid date.
     */
    @Throws(LicenseException::class)
    @JvmStatic
    fun getExpiryDate(): Date {
        // When not initialized, execution falls through to the LicenseNotInitialized throw at the
        // end.
        if (isInitialized) {
            try {
                val res = JSONObject(LicenseCheck.getInstance().getLicenseString())
                // A missing "valid" key gives "", which is reported as LicenseKeyInvalid.
                val date = res.optString("valid", "")
                if (date.isNotEmpty()) {
                    // The result is midnight in the default time zone. SimpleDateFormat is lenient
                    // by default, so out-of-range fields roll over instead of failing.
                    return SimpleDateFormat("yyyy-MM-dd").parse(date)
                } else {
                    throw LicenseException(
                        license_error_codes.LicenseKeyInvalid.swigValue(),
                        license_error_codes.LicenseKeyInvalid.toString()
                    )
                }
            } catch (_: JSONException) {
                // License text that is not a JSON object is reported as LicenseKeyInvalid.
                throw LicenseException(
                    license_error_codes.LicenseKeyInvalid.swigValue(),
                    license_error_codes.LicenseKeyInvalid.toString()
                )
            } catch (_: ParseException) {
                throw LicenseException(
                    license_error_codes.LicenseKeyInvalid.swigValue(),
                    license_error_codes.LicenseKeyInvalid.toString()
                )
            }
        }
        throw LicenseException(
            license_error_codes.LicenseNotInitialized.swigValue(),
            license_error_codes.LicenseNotInitialized.toString()
        )
    }

    /**
     * @return The absolute path of zip file with the cached events or Null if the caching is not enabled
     */
    @JvmStatic
    @Throws(IOException::class)
    fun exportCachedEvents(): String? {
        // This uses the context stored by init.
        val context = ContextProvider.getInstance()
        return CachedEventsUtils.exportCachedEvents(context, null)?.absolutePath
    }

    /**
     * @return True if the Anyline SDK is initialized
     */
    val isInitialized: Boolean
        get() = LicenseCheck.getInstance().isInitialized


    /**
     * Copies assets from the assets directory "anyline" to the applications data
     * directory. This is needed to use assets with anyline plugins.
     */
    @Throws(IOException::class, JSONException::class)
    private fun copyModuleAssets(context: Context) {
        // Each listed folder is copied through AssetUtil. Any IOException or JSONException from
        // here is turned into LicenseNotInitialized by init.
        AssetUtil.copyAllAssetFiles(
            context, *arrayOf(
                "anyline/schemas",
                "anyline/module_barcode",
                "anyline/module_id",
                "anyline/module_license_plate",
                "anyline/module_energy",
                "anyline/module_anyline_ocr",
                "anyline/module_tire",
                "anyline/functions"
            )
        )
    }
}
