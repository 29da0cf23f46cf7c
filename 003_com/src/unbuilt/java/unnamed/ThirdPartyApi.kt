/*
 * Connects the app's configuration and event reporting to ThirdPartyManager. initThirdParties
 * gives the manager three callbacks: one logs messages, one dispatches named events, and one
 * returns a fresh UmlautConfigState. That third callback runs the once-a-day init reporting before
 * building the state. runThirdPartyLibraries builds the same state directly and passes it to
 * processThirdPartyState. It and disableAllThirdParties catch UninitializedPropertyAccessException
 * from the manager and log it instead of letting it propagate.
 */
package unnamed

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.text.format.DateUtils
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.appvestor.android.stats.CalldoradoStats
import com.appvestor.logging.sdk.ALog
import com.calldorado.fPA
import com.calldorado.configs.ClientConfig
import com.calldorado.configs.Configs
import com.calldorado.util.IntentUtil
import com.calldorado.util.UpgradeUtil
import com.calldorado.util.Util
import kotlin.UninitializedPropertyAccessException

object ThirdPartyApi {
    /**
     * Reads Configs again on every call, so the result reflects current settings. The eight values
     * from cdoConfig.l8v() are passed by position, so their order must match the UmlautConfig
     * constructor.
     */
    private fun createThirdPartyConfig(context: Context, cdoConfig: Configs): UmlautConfigState {
        val communicationConfig = cdoConfig.l8v()

        val communicationConfigOut = UmlautConfig(
            communicationConfig.Q7O(),
            communicationConfig.m6r(),
            communicationConfig.WG0(),
            communicationConfig.e0X(),
            communicationConfig.HIo(),
            communicationConfig.Wru(),
            communicationConfig.x_r(),
            communicationConfig.kta()
        )

        val xHostname = cdoConfig.l8v().iZ0()

        // True only when both checks pass, and && skips aen().AMP() whenever fPA.jvy(context) is
        // false.
        val gdprCompliant = fPA.jvy(context) && cdoConfig.aen().AMP()

        val flagIsUS = cdoConfig.getClientConfig().me1()

        return UmlautConfigState(communicationConfigOut, xHostname, gdprCompliant, flagIsUS)
    }

    // Reports daily init data and location permission state once per day
    @Synchronized
    private fun handleDailyInit(context: Context, clientConfig: ClientConfig) {
        // DateUtils.isToday compares the stored millis with the current local day. For example, a
        // stamp from 23:59 yesterday fails the check, so the block runs once after midnight.
        if (!DateUtils.isToday(clientConfig.P3P())) {
            CalldoradoStats.dispatchCDOEvent(context, "daily_init_data")
            sendLocationPermissionEvents(context)
            // The stamp is written only after the events are sent. Because the method is
            // @Synchronized on the object, a second caller waits and then finds today's stamp, so
            // it does nothing.
            clientConfig.fPA(System.currentTimeMillis())
            UpgradeUtil.configRequest(context, "DAU_CONFIG_REQUEST")
        }
    }

    /**
     * Coarse and fine permissions are reported separately, and the background event is sent only
     * if at least one of them is held. For example, coarse granted with background denied sends
     * "location_permission_coarse" and "location_permission_background_denied" to both sinks.
     */
    private fun sendLocationPermissionEvents(context: Context) {
        val isApproximatePermissionGranted = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        val isPreciseLocationPermissionGranted = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        val isLocationPermissionGranted =
            isPreciseLocationPermissionGranted || isApproximatePermissionGranted

        val isBackgroundLocationPermissionGranted =
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ) == PackageManager.PERMISSION_GRANTED


        if (isApproximatePermissionGranted) {
            (CalldoradoStats.dispatchCDOEvent(context, "location_permission_coarse"))
            (IntentUtil.sendFirebaseEventIfPossible(context, "location_permission_coarse", ""))
        }
        if (isPreciseLocationPermissionGranted) {
            (CalldoradoStats.dispatchCDOEvent(
                context,
                "location_permission_precise"
            ))
            (IntentUtil.sendFirebaseEventIfPossible(context, "location_permission_precise", ""))
        }
        if (isLocationPermissionGranted) {
            (CalldoradoStats.dispatchCDOEvent(
                context,
                if (isBackgroundLocationPermissionGranted)
                    "location_permission_background_allowed"
                else
                    "location_permission_background_denied"
            ))
            (IntentUtil.sendFirebaseEventIfPossible(
                context,
                if (isBackgroundLocationPermissionGranted)
                    "location_permission_background_allowed"
                else
                    "location_permission_background_denied"
            ,""
            ))
        }
    }

    fun initThirdParties(context: Context, config: Configs) {
        // Because the config callback also calls handleDailyInit, each config request from the
        // manager runs the daily check first.
        ThirdPartyManager.initialize({ message: String ->
            ALog.d(
                "ThirdPartyApi",
                message
            )
        },
                { eventName: String -> CalldoradoStats.dispatchCDOEvent(context, eventName) },
                {
                    handleDailyInit(context, config.getClientConfig())
                    createThirdPartyConfig(context, config)
                }
        )
    }

    fun runThirdPartyLibraries(context: Context, config: Configs) {
        // Nothing runs unless Util.processEqualsPackageName returns true.
        if (!Util.processEqualsPackageName(context)) {
            return
        }

        // If the manager throws UninitializedPropertyAccessException, the call is logged and
        // skipped rather than crashing the caller.
        try {
            ThirdPartyManager.processThirdPartyState(context, createThirdPartyConfig(context, config))
        } catch (e: UninitializedPropertyAccessException) {
            ALog.e("ThirdPartyApi", "runThirdPartyLibraries: ${e.message}")
        }
    }

    fun disableAllThirdParties() {
        try {
            ThirdPartyManager.disableThirdParties()
        } catch (e: UninitializedPropertyAccessException) {
            ALog.e("ThirdPartyApi", "disableAllThirdParties: ${e.message}")
        }
    }

    fun sendStopMyDataBroadcast(context: Context) {
        // LocalBroadcastManager delivers only to receivers registered with it in this process
        // whose filter matches this exact action string.
        val i = Intent("CDO_SETTINGS_STOP_MY_DATA_APP")
        LocalBroadcastManager.getInstance(context).sendBroadcast(i)

    }

    /**
     * Unlike the two calls above, this one catches nothing, so any exception from getStatus
     * reaches the caller.
     */
    fun getThirdPartyStatus(): String {
        return ThirdPartyManager.getStatus()
    }
}
