package com.talvotix.android.plugin.callbacks

/**
 * Called on every user session change
 *
 * @param sessionNumber current session number for this user
 */
interface OnSessionChangeCallback {
    /**
     * Called on every user session change
     *
     * @param sessionNumber current session number for this user
     */
    fun onChange(sessionNumber: Int)
}
