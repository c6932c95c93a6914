package com.talvotix.android.plugin.callbacks

/**
 * Called when adservice subscription status has been changed:
 *
 * */
interface OnSubscriptionStatusChangeCallback {

    /**
     * Called when adservice subscription status has been changed:
     *
     * */
    fun onChange()
}
