/*
 * Reacts to phone-state broadcasts by keeping the last call state in memory, counting a call when
 * it starts ringing or goes off-hook from idle, and offering an overlay notification when a call
 * returns to idle. After any broadcast that is not a repeated idle, it forwards the original
 * broadcast intent to LegacyForegroundService. That service is started directly before Android O;
 * from O on it is bound, handed the intent and unbound. lastState lives in the singleton, so it
 * starts as idle and persists between broadcasts only while the process lives.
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
import com.calldorado.CalldoradoApplication
import com.calldorado.configs.ConfigDefaults
import com.calldorado.receivers.LegacyForegroundService
import com.calldorado.receivers.ServiceBinder
import com.calldorado.stats.StatsReceiver
import com.calldorado.log.ClogLogger
import com.calldorado.util.IntentUtil
import com.calldorado.util.NotificationUtil
import com.calldorado.util.PermissionsUtil

object LegacyPhoneStateHandler {

    private val TAG = LegacyPhoneStateHandler::class.java.simpleName
    /**
     * Starts as idle, so the first ringing or off-hook broadcast seen by a new process is treated
     * as a new call.
     */
    private var lastState = TelephonyManager.EXTRA_STATE_IDLE

    @JvmStatic
    fun handlePhoneState(context: Context, intent: Intent) {

        // The incoming broadcast is wrapped under "extra_intent" so the service receives the same
        // extras that were read here.
        val foregroundServiceIntent = Intent(context, LegacyForegroundService::class.java)
            .putExtra("extra_intent", intent)

        try {
            val state = intent.getStringExtra(TelephonyManager.EXTRA_STATE)
                ?: TelephonyManager.EXTRA_STATE_IDLE

            if (state != lastState) {
                // Ringing counts as a call start from any earlier state; for example OFFHOOK to
                // RINGING, a second incoming call during a call, also counts.
                if (state == TelephonyManager.EXTRA_STATE_RINGING) {
                    onCallConnected(context)
                } else if (state == TelephonyManager.EXTRA_STATE_OFFHOOK && lastState == TelephonyManager.EXTRA_STATE_IDLE) {
                    // Off-hook counts only when it comes straight from idle, so an outgoing call
                    // (IDLE to OFFHOOK) is counted once and an answered call (IDLE, RINGING,
                    // OFFHOOK) is not counted twice.
                    onCallConnected(context)
                }
            }

            // A repeated idle broadcast ends the handler here without starting the service; any
            // other broadcast falls through, even a repeated ringing or off-hook. Trace: IDLE
            // after OFFHOOK runs handleCallEnded and sets lastState to IDLE, so a second IDLE then
            // returns early.
            if (!(state == lastState && state == TelephonyManager.EXTRA_STATE_IDLE)) {

                when (state) {
                    TelephonyManager.EXTRA_STATE_IDLE -> {
                        handleCallEnded(context)
                    }
                }
                lastState = state
            } else {
                return
            }
        } catch (e: Exception) {
            // A failure while reading or handling the state also skips starting the service.
            e.printStackTrace()
            return
        }
        try {

            when {
                // When PermissionsUtil.canStartForegroundService returns false on Android O or
                // later, neither branch matches and no service is started.
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O -> context.startService(
                    foregroundServiceIntent
                )
                PermissionsUtil.canStartForegroundService(context) -> {
                    // The same application context both binds and later unbinds, as the unbind
                    // must use the context that bound.
                    val applicationContext = context.applicationContext

                    applicationContext.bindService(
                        foregroundServiceIntent,
                        object : ServiceConnection {
                            override fun onServiceConnected(componentName: ComponentName, binder: IBinder) {
                                // Only a ServiceBinder exposes the service instance; any other
                                // binder is ignored, but the connection is still released below.
                                if (binder is ServiceBinder) {
                                    ClogLogger.logDebug(TAG, "Service is connected")
                                    (binder.service as? LegacyForegroundService)?.startForegroundSafely(
                                        foregroundServiceIntent
                                    )
                                }
                                // The binding only serves to reach the instance, so it is dropped
                                // right after the intent is handed over.
                                applicationContext.unbindService(this)

                            }

                            override fun onServiceDisconnected(componentName: ComponentName) {

                            }

                        }, Context.BIND_AUTO_CREATE
                    )

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun handleCallEnded(context: Context?) {
        context ?: return
        val calldoradoApplication = CalldoradoApplication.get(context)
        val clientConfig = calldoradoApplication.configs
        // The overlay notification is sent only when all of these hold: a nonzero overlayTimeout,
        // Android 10 or later, no permission to draw overlays, and the overlay notification
        // enabled in the general config.
        if (ConfigDefaults.getInstance(context).overlayTimeout != 0L && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Settings.canDrawOverlays(
                context
            )
        ) {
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

    private fun onCallConnected(context: Context?) {
        context ?: return
        val calldoradoApplication = CalldoradoApplication.get(context)
        val clientConfig = calldoradoApplication.configs

        // Every detected call start is counted, whatever the stats setting.
        StatsReceiver.broadcastStats(context, "phone_calls_total", null)

        // The first-call flag is cleared before the events are sent, so the first-time stat and
        // Firebase event go out once; with stats disabled the flag stays set and is checked again
        // on later calls.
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


}
