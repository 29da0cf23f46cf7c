// Stand-in for the appvestor stats library (com.appvestor.android.stats.CalldoradoStats), which is
// not served: hands every event on to the SDK's own stats path, StatsReceiver. Extra values become
// the event's ";key=value" parameters; the Boolean flag is taken and not used.
package com.appvestor.android.stats

import android.content.Context
import android.os.Bundle
import com.calldorado.stats.StatsReceiver

object CalldoradoStats {
    @JvmStatic
    @JvmOverloads
    fun dispatchCDOEvent(context: Context, event: String, flag: Boolean = false, params: Map<String, Any?>? = null) {
        if (params.isNullOrEmpty()) {
            StatsReceiver.broadcastStats(context, event, null)
        } else {
            val extras = Bundle()
            params.forEach { (key, value) -> if (value != null) extras.putString(key, value.toString()) }
            StatsReceiver.broadcastStatWithBundle(context, event, extras)
        }
    }
}

fun dispatchCDOEvent(context: Context, event: String) = CalldoradoStats.dispatchCDOEvent(context, event)
