package com.talvotix.android.plugin

/**
 * Called when app config loaded
 * */
interface OnConfigLoadedCallback {
    /**
     * Called when app config loaded
     * */
    fun onLoaded()
}
