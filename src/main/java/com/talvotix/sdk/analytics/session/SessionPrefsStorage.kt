/*
 * Typed accessors over the preference file named by PREFS_NAME, one key per session value, with
 * BasePrefsStorage supplying the prefs instance.
 */
package com.talvotix.sdk.analytics.session

import android.content.Context
import androidx.core.content.edit
import com.talvotix.sdk.core.prefs.BasePrefsStorage

internal class SessionPrefsStorage(context: Context) : BasePrefsStorage(context, PREFS_NAME) {

    /**
     * Unset keys read as null here and 0L below; each setter writes one key through the core-ktx
     * edit block, which applies asynchronously by default.
     */
    var sessionId: String?
        get() = prefs.getString(KEY_SESSION_ID, null)
        set(value) = prefs.edit { putString(KEY_SESSION_ID, value) }

    var sessionOpenTimeMillis: Long
        get() = prefs.getLong(KEY_SESSION_OPEN_TIME, 0L)
        set(value) = prefs.edit { putLong(KEY_SESSION_OPEN_TIME, value) }

    var sessionLastTimeMillis: Long
        get() = prefs.getLong(KEY_SESSION_LAST_TIME, 0L)
        set(value) = prefs.edit { putLong(KEY_SESSION_LAST_TIME, value) }

    companion object {
        private const val PREFS_NAME = "session.prefs"

        private const val KEY_SESSION_ID = "session_id"
        private const val KEY_SESSION_OPEN_TIME = "session_open_time"
        private const val KEY_SESSION_LAST_TIME = "session_last_time"
    }
}
