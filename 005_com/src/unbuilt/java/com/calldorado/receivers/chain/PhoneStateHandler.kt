/*
 * Processes each phone-state broadcast in a fixed order. It records the state and number in the
 * app's shared PhoneState, clears per-call data when TelephonyUtil.isFirstBroadcast reports a
 * first broadcast, and detects call start and end against an in-memory lastState. On call start it
 * counts the call and, if the no-call setting is off and overlays may be drawn, creates an overlay
 * whose callback starts ForegroundService with ON_CALL_START. On return to idle it starts the
 * service with ON_CALL_END, or, lacking overlay permission, may post a notification instead.
 * Services are started directly before Android O; from O on they are bound, handed the intent
 * through ServiceBinder and unbound at once.
 */
package com.calldorado.receivers.chain

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.preference.PreferenceManager
import com.calldorado.CalldoradoApplication
import com.calldorado.configs.ConfigDefaults
import com.calldorado.configs.Configs
import com.calldorado.log.ClogLogger
import com.calldorado.phone.PhoneState
import com.calldorado.receivers.ForegroundService
import com.calldorado.receivers.ServiceBinder
import com.calldorado.search.contact.ContactApi
import com.calldorado.stats.StatsReceiver
import com.calldorado.ui.settings.SettingsHandler
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.cards_page.CardsViewPage
import com.calldorado.util.IntentUtil
import com.calldorado.util.NotificationUtil
import com.calldorado.util.PermissionsUtil
import com.calldorado.util.TelephonyUtil

object PhoneStateHandler {

    private val TAG = PhoneStateHandler::class.java.simpleName
    /**
     * Shared across broadcasts for the life of the process; it starts idle, so the first ringing
     * or off-hook broadcast after process start counts as a new call.
     */
    private var lastState = TelephonyManager.EXTRA_STATE_IDLE
    /**
     * Each constant's name string is sent to ForegroundService under "foreground_state_extra" to
     * say whether a call started or ended.
     */
    internal enum class CallEvent(private val stateName: String) {
        ON_CALL_START("on_call_start"),
        ON_CALL_END("on_call_end");

        fun getStateName(): String {
            return stateName
        }
    }

    @JvmStatic
    fun handlePhoneState(context: Context, intent: Intent) {

        try {
            val calldoradoApplication = CalldoradoApplication.get(context)
            val phoneState = calldoradoApplication.phoneState
            calldoradoApplication.phoneState.setPhoneState(TelephonyUtil.getPhoneState(intent))

            val state = intent.getStringExtra(TelephonyManager.EXTRA_STATE)
                ?: TelephonyManager.EXTRA_STATE_IDLE

            // lastState is passed before this broadcast updates it, so the check compares the
            // previous state with the new one.
            if (TelephonyUtil.isFirstBroadcast(
                    lastState,
                    state
                )
            ) {
                resetValues(context, calldoradoApplication, phoneState)
            }
            // Runs after any reset, which nulls the number, so on a first broadcast the
            // incoming_number extra fills it; an existing non-blank number is kept.
            if (phoneState.getPhoneNumber().isNullOrBlank()) {
                phoneState.setPhoneNumber2(intent.getStringExtra("incoming_number"))
            }

            if (state != lastState) {
                if (state == TelephonyManager.EXTRA_STATE_RINGING) {
                    // The isIncoming expression is always true here and always false in the
                    // off-hook branch below, since each branch has already fixed the state.
                    onCallConnected(context, calldoradoApplication, state == TelephonyManager.EXTRA_STATE_RINGING)
                } else if (state == TelephonyManager.EXTRA_STATE_OFFHOOK && lastState == TelephonyManager.EXTRA_STATE_IDLE) {
                    // IDLE to OFFHOOK is an outgoing call; RINGING to OFFHOOK is an answered call,
                    // which was already counted when it rang.
                    onCallConnected(context, calldoradoApplication, state == TelephonyManager.EXTRA_STATE_RINGING)
                }
            }

            // Repeated idle broadcasts leave lastState alone and do not run handleCallEnded again,
            // so the end-of-call work happens once per call.
            if (!(state == lastState && state == TelephonyManager.EXTRA_STATE_IDLE)) {

                when (state) {
                    TelephonyManager.EXTRA_STATE_IDLE -> {
                        handleCallEnded(context, calldoradoApplication.configs)
                    }
                }
                lastState = state
            }

        } catch (e: Exception) {
            // Failures are only printed; if one comes before the update, lastState keeps its
            // earlier value for the next broadcast.
            e.printStackTrace()
        }
    }

    private fun handleCallEnded(context: Context, clientConfig: Configs) {
        // This gate and the notification gate below test canDrawOverlays in opposite ways, so at
        // most one of the service start and the notification happens per call end.
        if (!SettingsHandler.getInstance(context).isNoCallSettingEnabled() && Settings.canDrawOverlays(context)) {
            startForegroundCallService(context, CallEvent.ON_CALL_END)
        }

        // The notification also needs a nonzero overlayTimeout, Android 10 or later, and the
        // overlay notification enabled in the general config.
        if(ConfigDefaults.getInstance(context).overlayTimeout != 0L && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Settings.canDrawOverlays(context)) {
            if (clientConfig.general.isOverlayNotificationEnabled()) {
                NotificationUtil.sendOverlayNotification(context)
                IntentUtil.sendFirebaseEventIfPossible(
                    context,
                    "CALL_ENDED_NOTIFICATION",
                    IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics,
                    ""
                )
            }
        }
    }

    private fun onCallConnected(
        context: Context,
        calldoradoApplication: CalldoradoApplication,
        isIncoming: Boolean
    ) {
        val clientConfig = calldoradoApplication.configs

        // Recorded on every call start, before the overlay gate, so the direction is stored even
        // when no overlay is created.
        calldoradoApplication.phoneState.setIncomingCall2(isIncoming)
        if (!SettingsHandler.getInstance(context)
                .isNoCallSettingEnabled() && Settings.canDrawOverlays(context)
        ) {
            // The ON_CALL_START service start happens only through this callback, so it does not
            // happen if overlayManager.create never invokes it.
            calldoradoApplication.overlayManager.create(context) {
                notifyCallStart(context)
            }
        }

        StatsReceiver.broadcastStats(context, "phone_calls_total", null)

        // The first-call flag is cleared before the events go out, so they are sent once; with
        // stats disabled the flag stays set for later calls.
        if (clientConfig.general.isFirstTimeCall() && clientConfig.stats.isStatsEnabled()) {
            clientConfig.general.setFirstTimeCall(false)
            StatsReceiver.broadcastStats(context, "first_time_phone_call", null)
            IntentUtil.sendFirebaseEventIfPossible(
                context,
                "first_time_phone_call",
                IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase,
                ""
            )

        }

    }

    /**
     * Clears per-call data before a new call and stamps the call start, last call time and last
     * call timestamp with the current time. Each stamp comes from a separate currentTimeMillis
     * call.
     */
    private fun resetValues(
        context: Context,
        calldoradoApplication: CalldoradoApplication,
        phoneStateData: PhoneState
    ) {
        ClogLogger.logDebug(TAG, "resetValues: start")
        val clientConfig = calldoradoApplication.configs
        calldoradoApplication.screenState = CalldoradoApplication.ScreenState.AFTERCALL_SCREEN
        clientConfig.aftercall.setEnabled(false)
        ForegroundService.resetDailyFlagIfNeeded(clientConfig.phoneState)
        ForegroundService.saveInvestigationTime(
            context,
            "INVESTIGATION_KEY_LATEST_CALL_START"
        )
        // apply writes the preference asynchronously, so the value may not be on disk yet when
        // this method returns.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putBoolean("enableWicStats", false).apply()

        phoneStateData.setTimeWhenCallWasInitiated2(System.currentTimeMillis())

        StatsReceiver.broadCastRinging(context)
        clientConfig.callHistory.setLastCallTime(System.currentTimeMillis())

        clientConfig.session.setCallState(0)
        ClogLogger.logDebug(TAG, "resetValues: 1")

        clientConfig.general.setReason(null, "$TAG 2")

        ClogLogger.logDebug(TAG, "resetValues: 2")
        phoneStateData.setFormattedNumber2(null)
        phoneStateData.setCurrentCallLength(0)

        clientConfig.session.setCallActive(false)
        clientConfig.stats.setLastCallTimestamp(System.currentTimeMillis())
        // These static fields on AbstractReceiver and CardsViewPage span all calls in the process
        // and change back only on the next reset.
        AbstractReceiver.searchInProgress = false

        CardsViewPage.weatherCardShownCounter = 0
        ContactApi.getApi().setContact(null, false, TAG)

        // The number is cleared last; handlePhoneState then refills it from the incoming_number
        // extra if present.
        phoneStateData.setPhoneNumber2(null)
        ClogLogger.logDebug(TAG, "resetValues: end")


    }

    /**
     * Below Android O the service is started directly; from O on it is bound with BIND_AUTO_CREATE
     * and told to go foreground from onServiceConnected. When canStartForegroundService is false,
     * nothing starts.
     */
    private fun startForegroundCallService(context: Context, state: CallEvent) {
        val intent = Intent(context, ForegroundService::class.java)
            .putExtra("foreground_state_extra", state.getStateName())
        try {

            when {
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O -> context.startService(intent)
                PermissionsUtil.canStartForegroundService(context) -> {
                    val applicationContext = context.applicationContext

                    applicationContext.bindService(
                        intent,
                        ForegroundServiceConnection(intent, applicationContext),
                        Context.BIND_AUTO_CREATE
                    )

                }
            }
        } catch (e: Exception) {
            // Exceptions from starting or binding are printed and not rethrown to the broadcast
            // handling.
            e.printStackTrace()
        }
    }

    private fun notifyCallStart(context: Context) {
        startForegroundCallService(context, CallEvent.ON_CALL_START)
    }

    /**
     * Keeps the intent and the binding context until the connection arrives, so the context that
     * bound is also the one that unbinds.
     */
    internal class ForegroundServiceConnection(
        private val foregroundIntent: Intent,
        private val applicationContext: Context
    ) : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, binder: IBinder) {
            if (binder is ServiceBinder) {
                ClogLogger.logDebug(TAG, "Service is connected")
                (binder.service as? ForegroundService)?.startForegroundServiceSafely(
                    foregroundIntent
                )
            }
            // Unbinds right after handing over the intent, whether or not the binder was a
            // ServiceBinder, so each connection object is used once.
            applicationContext.unbindService(this)

        }

        override fun onServiceDisconnected(componentName: ComponentName) {}
    }
}
