/*
 * Sends the daily_init_data stat at most once per local calendar day, tracked by a timestamp in
 * the client config, and then makes a config request with the dau_tutela_worker_tag label.
 */
package com.calldorado.stats

import android.content.Context
import android.text.format.DateUtils
import com.calldorado.CalldoradoApplication
import com.calldorado.util.UpgradeUtil

object DailyDauReporter {

    /**
     * Both periodic workers call this method, and the object lock stops two threads from both
     * reading the old time and sending twice.
     */
    @Synchronized
    fun reportIfNotToday(context: Context) {
        val accountSettings = CalldoradoApplication.getInstance(context).getConfigs().getClientConfig()

        if (!DateUtils.isToday(accountSettings.getDauReportTime())) {
            StatsReceiver.broadcastStats(context, "daily_init_data", null)
            accountSettings.setDauReportTime(System.currentTimeMillis())

            UpgradeUtil.configRequest(
                context,
                "dau_tutela_worker_tag"
            )
        }
    }
}
