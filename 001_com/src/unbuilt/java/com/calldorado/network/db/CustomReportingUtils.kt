/*
 * Runs database work for stored custom reports off the main thread and hands the outcome back on
 * it. Each function starts its own coroutine on the IO dispatcher and calls the report DAO taken
 * from the application instance for the given context. It then switches to the main dispatcher to
 * invoke the caller's listener. Loading passes the fetched list to the listener, while the delete
 * and insert calls pass null. Callers learn that the work is done only through the listener, never
 * from the function returning.
 */
package com.calldorado.network.db

import android.content.Context

import com.calldorado.CalldoradoApplication

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.ClogLogger
import unnamed.CustomReportStatus
import unnamed.StatsRequestPayload

object CustomReportingUtils {
    private val logTag = CustomReportingUtils::class.java.simpleName

    @JvmStatic
    fun loadReportsForDispatch(context: Context?, onFinishedListener: (Any?) -> Unit) {
        // Fetches only reports whose stored status equals the string form of AVAILABLE, so the
        // status is matched as text.
        CoroutineScope(Dispatchers.IO).launch {
            val customReportingList = CustomReportingList(
                CalldoradoApplication.getInstance(context).appDatabase().customReportDAO()
                    .getReportsByStatus(CustomReportStatus.AVAILABLE.toString())
            )

            ClogLogger.debug(
                logTag,
                "getAllCustomReportItemsForDispatch: ids of dispatched = ${customReportingList.iDsOfDispatched}"
            )

            // The listener runs on the main thread, so it may touch UI.
            withContext(Dispatchers.Main) {
                onFinishedListener.invoke(customReportingList)
            }
        }
    }

    @JvmStatic
    fun deleteReportsById(context: Context?, reportId: StatsRequestPayload?, onFinishedListener: (Any?) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            CalldoradoApplication.getInstance(context).appDatabase().customReportDAO().deleteReport(reportId)

            withContext(Dispatchers.Main) {
                onFinishedListener.invoke(null)
            }
        }
    }

    @JvmStatic
    fun deleteAfterDispatch(context: Context?, customAdReportings: CustomReportingList, onFinishedListener: (Any?) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            // When nothing has been dispatched the listener is never called, so callers get no
            // completion signal in that case.
            if (customAdReportings.hasDispatched()) {
                CalldoradoApplication.getInstance(context).appDatabase().customReportDAO().deleteReports(customAdReportings)

                withContext(Dispatchers.Main) {
                    onFinishedListener.invoke(null)
                }
            } else {
                ClogLogger.debug(logTag, "deleteCustomAdReportingsAfterDispatch: not deleting events")
            }
        }
    }

    @JvmStatic
    fun insertReports(context: Context?, customReportingList: CustomReportingList?, onFinishedListener: (Any?) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            CalldoradoApplication.getInstance(context).appDatabase().customReportDAO().insertReports(customReportingList)

            withContext(Dispatchers.Main) {
                onFinishedListener.invoke(null)
            }
        }
    }

    interface FinishedListener<T>
}
