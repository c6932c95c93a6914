package com.talvotix.android.plugin

/**
 * The flag is true on entering the foreground and false on leaving it.
 */
interface OnForegroundStateChangeCallback {
    /**
     * Called when app enter to foreground and back. e.g when player switch from mobile game app
     * to browser and then come back
     * */
    fun onChange(isForeground: Boolean)
}
