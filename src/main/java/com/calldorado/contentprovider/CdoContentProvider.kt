/*
 * Exposes no data: queries, type lookups, inserts, deletes and updates all return null or zero.
 * Only call gives an answer, a Bundle reporting whether the caller's process id matches the one
 * captured when the provider was constructed.
 */
package com.calldorado.contentprovider

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Process.myPid

class CdoContentProvider : ContentProvider() {
    /**
     * Read once at construction, in the process hosting the provider; null if reading the pid
     * throws.
     */
    private val processId: String? = try {
        myPid().toString()
    } catch (e: Exception) {
        null
    }

    override fun onCreate(): Boolean {
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return 0
    }

    /**
     * Reports whether the caller's process id, passed as [arg], matches this provider's process.
     * A missing id on either side counts as a match.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle {

        // Example: with processId "1234", an arg of "1234" or null gives true and an arg of "5678"
        // gives false; the method name is never checked.
        return Bundle().apply {
            this.putBoolean(
                "isMainProcess",
                processId == arg || arg == null || processId == null
            )
        }
    }
}
