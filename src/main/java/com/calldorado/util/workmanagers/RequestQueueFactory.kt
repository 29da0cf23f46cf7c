/*
 * Volley.newRequestQueue returns a started queue; the application context keeps an activity from
 * being held by it.
 */
package com.calldorado.util.workmanagers

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

/**
 * Builds a Volley request queue on the application context.
 */
object RequestQueueFactory {
    fun create(context: Context): RequestQueue = Volley.newRequestQueue(context.applicationContext)
}
