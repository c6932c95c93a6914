package com.talvotix.android.plugin.callbacks

/**
 * Called when adservice referrer data has been changed after asking from ad network:
 *
 * If installed second or subsequent time after first unload
 *
 * */
interface OnReferrerChangeCallback {
    /**
     * Called when adservice referrer data ready has been changed after asking from ad network:
     *
     * If installed second or subsequent time after first unload
     * */
    fun onChange()
}
