/*
 * Sends messages to Android's log under one shared tag at debug, info, warn or error level; debug
 * and error can attach a throwable.
 */
package app.logging

import android.util.Log

object Logger {
    private const val TAG = "Torrevel"

    fun debug(message: String, throwable: Throwable? = null) {
        Log.d(TAG, message, throwable)
    }

    fun info(message: String) {
        Log.i(TAG, message)
    }

    fun warn(message: String) {
        Log.w(TAG, message)
    }

    fun error(message: String, throwable: Throwable? = null) {
        Log.e(TAG, message, throwable)
    }
}
