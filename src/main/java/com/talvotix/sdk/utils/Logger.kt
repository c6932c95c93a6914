/*
 * Sends debug and error messages to the Android log under one tag. Setting isEnabled to false
 * silences both kinds.
 */
package com.talvotix.sdk.utils

import android.util.Log

object Logger {

    private const val TAG = "[Talvotix]"

    var isEnabled = true

    fun log(message: String) {
        if (!isEnabled) return
        Log.d(TAG, message)
    }

    fun logError(message: String, error: Throwable? = null) {
        if (!isEnabled) return
        if (error != null) {
            Log.e(TAG, message, error)
        } else {
            Log.e(TAG, message)
        }
    }
}
