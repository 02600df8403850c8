/*
 * Starts cold start measurement from a data-less ContentProvider, whose onCreate runs as the app
 * process starts, before any Activity is created. onCreate passes the context to ColdStartTracker,
 * then posts ColdStartCheckTask to the main thread. If no Activity has been created by the time
 * that task runs, the tracker is marked suppressed and no duration is recorded.
 */
package com.torrevel.nativeappmetrics

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log

/**
 * A [ContentProvider] without data that starts cold start tracking in [ColdStartTracker]
 * when the app process is created.
 */
class StartupTimeProvider : ContentProvider() {

    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onCreate(): Boolean {
        try {
            ColdStartTracker.onColdStartCreated(context!!)
            mainHandler.post(ColdStartTracker.ColdStartCheckTask)
        } catch (e: Exception) {
            Log.e(logTag, "Failed to initialize StartupTimeProvider", e)
        }
        // Returns true whether or not setup threw, so a failure only leaves tracking off.
        return true
    }

    /**
     * The provider stores nothing: queries and types return null, inserts return null, and updates
     * and deletes report zero rows.
     */
    override fun query(
        uri: Uri,
        projection: Array<String?>?,
        selection: String?,
        selectionArgs: Array<String?>?,
        sortOrder: String?,
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String?>?): Int {
        return 0
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String?>?,
    ): Int {
        return 0
    }

    companion object {
        private val logTag: String? = StartupTimeProvider::class.simpleName
    }
}
