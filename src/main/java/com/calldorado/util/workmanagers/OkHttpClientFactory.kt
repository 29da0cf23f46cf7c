/*
 * Builds an OkHttpClient with 10-second connect and read timeouts, adding an application
 * interceptor only when logging is on.
 */
package com.calldorado.util.workmanagers

import android.content.Context
import com.appvestor.logging.sdk.ALog
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * The OkHttp client of the traffic worker; with logging on, each exchange is logged with its code.
 */
object OkHttpClientFactory {

    fun create(context: Context, isLoggingEnabled: Boolean): OkHttpClient =
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .apply {
                if (isLoggingEnabled) addInterceptor { chain ->
                    chain.proceed(chain.request()).also {
                        // Logged after proceed returns, so the status code is known; a request
                        // that throws is not logged.
                        ALog.d("OkHttp", "${chain.request().method} ${chain.request().url} -> ${it.code}")
                    }
                }
            }
            .build()
}
