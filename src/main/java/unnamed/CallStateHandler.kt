/*
 * Tracks phone call state from phone-state broadcasts and drives the call overlay service at call
 * start and call end. onPhoneStateChanged compares each broadcast's state with lastState, which is
 * kept across calls. A change to RINGING, or to OFFHOOK straight from IDLE, runs handleCallStart.
 * IDLE after a non-idle state runs handleCallEnd. Call start resets the call values, stamps the
 * start time, creates the overlay controller and, a second later, binds WicForegroundService with
 * on_call_start. Call end computes call length and success from lastState before it is
 * overwritten, then binds the same service with on_call_end.
 */
package unnamed

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.provider.Settings
import android.telephony.TelephonyManager
import com.appvestor.android.stats.CalldoradoStats
import com.appvestor.logging.sdk.ALog
import com.calldorado.CalldoradoApplication
import com.calldorado.configs.ClientConfig
import com.calldorado.configs.SdkConfig
import com.calldorado.configs.Configs
import com.calldorado.receivers.WicForegroundService
import com.calldorado.receivers.chain.PhoneStateReceiver
import com.calldorado.stats.StatsReceiver
import com.calldorado.util.IntentUtil
import com.calldorado.util.NotificationUtil
import com.calldorado.util.PermissionsUtil
import com.calldorado.util.TelephonyUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object CallStateHandler {

    /**
     * Starting as IDLE makes the first RINGING or OFFHOOK broadcast count as a call start;
     * updateCallTiming reads it before onPhoneStateChanged overwrites it.
     */
    private var lastState: String = TelephonyManager.EXTRA_STATE_IDLE
    private val TAG: String = CallStateHandler::class.java.simpleName

    /**
     * stateName is the value put into foreground_state_extra on the service intent.
     */
    enum class CallStateEvent(val stateName: String) {
        ON_CALL_START("on_call_start"),
        ON_CALL_END("on_call_end")
    }

    @JvmStatic
    @Suppress("DEPRECATION")
    fun onPhoneStateChanged(context: Context, intent: Intent) {
        try {
            val app = CalldoradoApplication.getInstance(context)
            val phoneState = app.phoneState
            // The state is stored before any branch runs, so it is updated even for repeated
            // broadcasts.
            phoneState.phoneState = TelephonyUtil.getPhoneState(intent)

            // A broadcast without a state extra is treated as IDLE.
            val state: String = intent.getStringExtra(TelephonyManager.EXTRA_STATE) ?: TelephonyManager.EXTRA_STATE_IDLE
            val number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)

            // Repeated broadcasts of the same state do not start a call twice.
            if (state != lastState) {
                when(state){
                    TelephonyManager.EXTRA_STATE_RINGING -> {
                        handleCallStart(context, app, state == TelephonyManager.EXTRA_STATE_RINGING)
                    }
                    TelephonyManager.EXTRA_STATE_OFFHOOK -> {
                        // OFFHOOK after RINGING belongs to a call already started; only OFFHOOK
                        // from IDLE starts one here, with isIncomingCall false because state is
                        // OFFHOOK.
                        if (lastState == TelephonyManager.EXTRA_STATE_IDLE) {
                            handleCallStart(context, app, state == TelephonyManager.EXTRA_STATE_RINGING)
                        }
                    }
                }
            }

            // The incoming number is stored only as a fallback, when no primary number is set yet.
            // It is stored after the call start, whose reset clears the number.
            if (phoneState.phoneNumber.isNullOrBlank()) {
                phoneState.setPhoneNumber(number)
            }

            // Repeated IDLE broadcasts stop here, so handleCallEnd runs once per call.
            if (state == lastState && state == TelephonyManager.EXTRA_STATE_IDLE) {
                return
            }

            if (state == TelephonyManager.EXTRA_STATE_IDLE) {
                handleCallEnd(context, phoneState, app.configs.clientConfig, app.configs.communicationConfig)
            }

            // Updated last so handleCallEnd and updateCallTiming still see the state before
            // hang-up.
            lastState = state
        } catch (e: Exception) {
            // Any failure is only printed; if it happens before the update above, lastState keeps
            // its old value.
            e.printStackTrace()
        }
    }

    private fun handleCallStart(context: Context, app: CalldoradoApplication, isIncomingCall: Boolean) {
        val configs = app.configs
        val settingsHandler = SettingsHandler.getInstance(context)

        PhoneStateReceiver.resetCallValues(context, isIncomingCall, false)
        app.phoneState.timeWhenCallInitiated = System.currentTimeMillis()

        // A guid of "0" is reported as a missing server handshake.
        if (configs.clientConfig.guid == "0") {
            IntentUtil.sendFirebaseEventIfPossible(context, "clid_0", "no handshake to server")
        }
        // The overlay is only prepared when some call type is on and overlay permission is
        // granted; the delayed service bind runs from create's callback.
        if(!settingsHandler.areAllCallTypesOff() && Settings.canDrawOverlays(context)) {
            app.wicController.create(context) {
                startCallStartDelay(context)
            }
        }

        logCallStats(context, settingsHandler, configs)
    }

    private fun logCallStats(context: Context, settingsHandler: SettingsHandler, configs: Configs) {
        val allCallTypesDisabled = settingsHandler.areAllCallTypesDisabled()
        // noshow_noactivation fires when all call types are disabled or consent is missing; the
        // settings event and inactive-user ping fire only in the disabled case, while
        // phone_calls_total is always sent.
        if (allCallTypesDisabled || !configs.clientConfig.isConsentGiven) {
            CalldoradoStats.dispatchCDOEvent(context, "noshow_noactivation")
            IntentUtil.sendFirebaseEventIfPossible(context, "noshow_noactivation", "")
            if (allCallTypesDisabled) {
                CalldoradoStats.dispatchCDOEvent(context, "noshow_settings")
                StatsReceiver.broadcastInactiveUserPing(context)
            }
        }
        CalldoradoStats.dispatchCDOEvent(context, "phone_calls_total")
        // The first-call event fires at most once and only for new users, because the flag is
        // cleared before dispatch.
        if (configs.communicationConfig.isFirstTimeCall && configs.permissionsConfig.isNewUser) {
            configs.communicationConfig.isFirstTimeCall = false
            CalldoradoStats.dispatchCDOEvent(context, "first_time_phone_call")
            IntentUtil.sendFirebaseEventIfPossible(context, "first_time_phone_call", "")
        }
    }

    private fun handleCallEnd(
        context: Context,
        phoneState: PhoneState,
        clientConfig: ClientConfig,
        communicationConfig: SdkConfig
    ) {
        updateCallTiming(phoneState, communicationConfig)
        val settingsHandler = SettingsHandler.getInstance(context)
        if(!settingsHandler.areAllCallTypesOff() && Settings.canDrawOverlays(context)) {
            bindForegroundService(context, CallStateEvent.ON_CALL_END)
        }
        // Without overlay permission no service is bound; a notification is sent instead, but only
        // if the server handshake flag is set.
        if (!Settings.canDrawOverlays(context) && clientConfig.isSrvHandshake) {
            NotificationUtil.sendOverlayNotification(context)
            IntentUtil.sendFirebaseEventIfPossible(context, "CALL_ENDED_NOTIFICATION", "")
        }
    }

    private fun updateCallTiming(phoneState: PhoneState, communicationConfig: SdkConfig) {
        // Length is measured from the stamp set in handleCallStart: a call started at 10_000 ms
        // and ended at 25_000 ms gives 15_000.
        val currentCallLength = System.currentTimeMillis() - phoneState.timeWhenCallInitiated
        phoneState.currentCallLength = currentCallLength
        phoneState.timeAtHangup = System.currentTimeMillis()

        // An incoming call succeeds only if it was answered, meaning OFFHOOK came before IDLE. An
        // outgoing call succeeds only if it lasted longer than cfgCompletedCallTimeExtendedMs:
        // with a 5_000 ms limit, 15_000 ms succeeds and 5_000 ms does not. An outgoing call that
        // never reached OFFHOOK keeps its previous value.
        if(phoneState.isIncomingCall) {
            phoneState.isLastCallSuccessful = (lastState == TelephonyManager.EXTRA_STATE_OFFHOOK)
        } else if(lastState == TelephonyManager.EXTRA_STATE_OFFHOOK) {
            phoneState.isLastCallSuccessful = if (currentCallLength <= communicationConfig.cfgCompletedCallTimeExtendedMs) false else true
        }
    }

    private fun startCallStartDelay(context: Context) {
        // Each call start launches a new main-thread scope, and the service is bound one second
        // after the overlay controller is created.
        CoroutineScope(Dispatchers.Main).launch {
            delay(1000)
            bindForegroundService(context, CallStateEvent.ON_CALL_START)
        }
    }

    private fun bindForegroundService(context: Context, state: CallStateEvent) {

        val intent = Intent(context, WicForegroundService::class.java).apply {
            putExtra("foreground_state_extra", state.stateName)
        }

        try {
            // Returns without binding when a foreground service cannot be started.
            if(!PermissionsUtil.canStartForegroundService(context)) return
            val applicationContext = context.applicationContext
            // Binding through the application context keeps the connection independent of the
            // caller's lifetime; BIND_AUTO_CREATE creates the service if it is not running.
            applicationContext.bindService(intent, object : ServiceConnection {
                override fun onServiceConnected(componentName: ComponentName, binder: IBinder) {
                    (binder as? ServiceBinder)?.let {
                        ALog.d(TAG, "Service is connected")
                        (it.service as? WicForegroundService)?.startForegroundServiceSafely(intent)
                    }
                    // The binding only serves to reach the service once, so it is released right
                    // after the start request, whether or not the binder was a ServiceBinder.
                    applicationContext.unbindService(this)
                }

                override fun onServiceDisconnected(componentName: ComponentName) {}
            }, Context.BIND_AUTO_CREATE)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
