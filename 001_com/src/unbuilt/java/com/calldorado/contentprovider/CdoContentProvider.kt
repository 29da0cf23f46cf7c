/*
 * Answers one cross-process question through the provider's call channel: whether the caller's
 * process id matches the process hosting this provider. Every data operation is an inert stub
 * returning null or zero, and onCreate reports success.
 */
package com.calldorado.contentprovider

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
class CdoContentProvider : ContentProvider() {

    private val processId: String? = try { android.os.Process.myPid().toString() } catch (exception: Exception) { null }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
        // The result is true when arg equals this pid (arg "4211" with pid 4211), or when either
        // arg or the pid is null. Arg "5000" against pid 4211 gives false.
        return Bundle().apply { putBoolean("isMainProcess", arg == processId || arg == null || processId == null) }
    }

    override fun query(
        p0: Uri,
        p1: Array<String>?,
        p2: String?,
        p3: Array<String>?,
        p4: String?
    ): Cursor? {
        return null
    }

    override fun getType(p0: Uri): String? = null
    override fun insert(p0: Uri, p1: ContentValues?): Uri? = null
    override fun delete(p0: Uri, p1: String?, p2: Array<String>?) = 0
    override fun update(p0: Uri, p1: ContentValues?, p2: String?, p3: Array<String>?) = 0
    override fun onCreate() = true
}
