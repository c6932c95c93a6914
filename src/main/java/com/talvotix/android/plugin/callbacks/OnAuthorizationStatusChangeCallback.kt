package com.talvotix.android.plugin.callbacks

/**
 * Called when adservice authorization has been changed:
 *
 * */
interface OnAuthorizationStatusChangeCallback {
    /**
     * Called when adservice authorization has been changed:
     *
     * */
    fun onChange()
}
