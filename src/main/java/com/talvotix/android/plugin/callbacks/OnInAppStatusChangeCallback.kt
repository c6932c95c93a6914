package com.talvotix.android.plugin.callbacks

/**
 * Called when adservice instant app status is ready to ask:
 *
 * */
interface OnInAppStatusChangeCallback {
    /**
     * Called when adservice instant app status ready to ask:
     *
     * */
    fun onChange()
}
