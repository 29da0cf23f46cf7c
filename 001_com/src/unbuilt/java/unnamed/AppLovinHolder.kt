/*
 * Creates one shared AppLovin SDK instance on demand and notifies an optional listener once it is
 * ready. initialize runs on the main dispatcher, reads the Calldorado configs and applies the
 * debug and ad settings on every call. Only the first call, while sdk is still null, sets the
 * privacy flags and the optional retry switch, reads the key from manifest metadata and selects
 * the "max" mediation provider. Later calls reuse the stored sdk and invoke the listener at once
 * if it is already initialized.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageManager
import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkSettings
import com.calldorado.CalldoradoApplication
import com.facebook.ads.AdSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object AppLovinHolder {
    var sdk: AppLovinSdk? = null
    private val tag = AppLovinHolder::class.java.simpleName

    /**
     * Reads the SDK key from the application's manifest metadata. Any exception, such as a missing
     * metadata bundle, returns null.
     */
    private fun readSdkKey(context: Context): String? {
        return try {
            val appInfo = context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA,
            )
            val sdkKeyName = "cdo.applovin.sdk.key"
            val bundle = appInfo.metaData
            bundle["$sdkKeyName"].toString()
        } catch (e: Exception) {
            null
        }
    }

    fun initialize(mContext: Context, mListener: (() -> Unit)?) {
        // Each call launches in a fresh scope on the main thread. The block has no suspension
        // points, so launched calls run one after another and never both see sdk as null.
        CoroutineScope(Dispatchers.Main).launch {
            val configs = CalldoradoApplication.getInstance(mContext).configs()
            val adRetry = configs.getAdConfig().isAdRetryEnabled()
            val hasUserConsent = configs.getClientConfig().hasUserConsent()

            configs.getDebugConfig().applyDebugSettings()
            configs.getAdConfig().applyAdSettings()

            // Privacy flags and settings are applied only on the first successful creation, not on
            // every initialize call.
            if (sdk == null) {
                val doNotSell =
                    !CalldoradoApplication.getInstance(mContext).configs().getPermissionsConfig()
                        .isDataSellAllowed()

                AppLovinPrivacySettings.setDoNotSell(doNotSell, mContext)
                AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, mContext)
                AppLovinPrivacySettings.setIsAgeRestrictedUser(false, mContext)

                AdSettings.setDataProcessingOptions(emptyArray())

                val appLovinSdkSettings = AppLovinSdkSettings(mContext)
                // With retries disabled, the extra parameter lists the MREC and native format
                // labels joined by a comma.
                if (!adRetry) {
                    ClogLogger.debug(tag, "initializeApplovin: disabling retries in applovin sdk")
                    appLovinSdkSettings.setExtraParameter(
                        "disable_auto_retry_ad_formats",
                        "${MaxAdFormat.MREC.label},${MaxAdFormat.NATIVE.label}",
                    )
                } else {
                    ClogLogger.debug(tag, "initializeApplovin: ad retry is enabled")
                }

                sdk = AppLovinSdk.getInstance(
                    readSdkKey(mContext),
                    appLovinSdkSettings,
                    mContext,
                )
                sdk?.setMediationProvider("max")
                sdk?.settings?.setVerboseLogging(true)
            }

            // The listener ignores the returned configuration and only signals that initialization
            // has finished.
            val mLambda = AppLovinSdk.SdkInitializationListener { configuration: AppLovinSdkConfiguration ->
                mListener?.invoke()
            }
            // An already initialized sdk triggers the listener synchronously. Otherwise the
            // listener fires from the SDK's completion callback.
            if (sdk?.isInitialized == true) {
                mListener?.invoke()
            } else {
                sdk?.initializeSdk(mLambda)
            }
        }
    }
}
