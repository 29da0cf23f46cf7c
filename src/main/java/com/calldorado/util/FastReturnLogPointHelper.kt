/*
 * Flags ad clicks whose ad screen is dismissed quickly. onAdClicked records the screen and the
 * wall-clock time, and the next onScreenWithAdDismissed measures the elapsed time against three
 * thresholds from AdConfig and dispatches accidental-click events. State is kept per instance, and
 * only the latest click is remembered.
 */
package com.calldorado.util

import android.content.Context
import com.appvestor.android.stats.dispatchCDOEvent
import com.appvestor.logging.sdk.ALog
import com.calldorado.CalldoradoApplication.ScreenState
import com.calldorado.configs.AdConfig

class FastReturnLogPointHelper(private val context: Context, adConfig: AdConfig){
    private val tag = "FastReturnLogPointHelper"
    private val timeForAccidentalAdClick = adConfig.timeForAccidentalAdClick
    private val timeForAccidentalAdClickOne = adConfig.timeForAccidentalAdClickOne
    private val timeForAccidentalAdClickTwo = adConfig.timeForAccidentalAdClickTwo
    private var isAdClicked = false
    private var timeAtAdClick = 0L
    private var currentScreen = ScreenState.AFTERCALL_SCREEN
    /**
     * The event prefix is chosen from the screen stored by the latest onAdClicked.
     */
    private val eventNameFromScreenState: String
        get() {
            return when (currentScreen) {
                ScreenState.AFTERCALL_SCREEN -> "aftercall_click_sticky_ad_accidental"
                ScreenState.WEATHER_SCREEN -> "aftercall_click_weather_ad_accidental"
                ScreenState.NEWS_SCREEN_DETAILED -> "aftercall_click_news_detailed_ad_accidental"
                ScreenState.NEWS_SCREEN_EXPANDED -> "aftercall_click_news_expanded_ad_accidental"
            }
        }

    fun onAdClicked(currentScreenState: ScreenState) {
        currentScreen = currentScreenState
        isAdClicked = true
        timeAtAdClick = System.currentTimeMillis()
    }

    fun onScreenWithAdDismissed() {
        if (isAdClicked) {
            // Clearing the flag first means a second dismissal without a new click reports
            // nothing.
            isAdClicked = false
            val timeTakenToDismiss = System.currentTimeMillis() - timeAtAdClick

            // This is a tiered check. For example, with One = 2000 and Two = 1000, a dismissal
            // after 1500 ms sends the two _2000 events, and one after 400 ms sends the two _1000
            // events.
            if (timeTakenToDismiss < timeForAccidentalAdClickOne && timeTakenToDismiss >= timeForAccidentalAdClickTwo + 1) {
                dispatchCDOEvent(context, "aftercall_click_ad_accidental_$timeForAccidentalAdClickOne")
                dispatchCDOEvent(context, "${eventNameFromScreenState}_$timeForAccidentalAdClickOne")
                ALog.d(tag, "accidental click within 2000ms and above 1000ms")
            } else if (timeTakenToDismiss < timeForAccidentalAdClickTwo) {
                ALog.d(tag, "accidental click within 1000ms")
                dispatchCDOEvent(context, "aftercall_click_ad_accidental_$timeForAccidentalAdClickTwo")
                dispatchCDOEvent(context, "${eventNameFromScreenState}_$timeForAccidentalAdClickTwo")
            } else {
                ALog.d(tag, "non accidental click")
            }

            // This check is independent of the tiered one, so a fast dismissal under
            // timeForAccidentalAdClick also sends this third event.
            if (timeTakenToDismiss < timeForAccidentalAdClick) {
                dispatchCDOEvent(context, "aftercall_click_add_accidental")
                ALog.d(tag, "accidental click")
            } else {
                ALog.d(tag, "non accidental click")
            }
        }
    }

}
