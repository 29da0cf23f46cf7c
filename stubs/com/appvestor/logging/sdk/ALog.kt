// Stand-in for the appvestor logging library (com.appvestor.logging.sdk.ALog), which is not served:
// hands every call on to android.util.Log.
package com.appvestor.logging.sdk

import android.util.Log

object ALog {
    @JvmStatic fun v(tag: String, msg: String) { Log.v(tag, msg) }
    @JvmStatic @JvmOverloads fun d(tag: String, msg: String, tr: Throwable? = null) { Log.d(tag, msg, tr) }
    @JvmStatic fun i(tag: String, msg: String) { Log.i(tag, msg) }
    @JvmStatic fun w(tag: String, msg: String) { Log.w(tag, msg) }
    @JvmStatic @JvmOverloads fun e(tag: String, msg: String, tr: Throwable? = null) { Log.e(tag, msg, tr) }
}
