package com.talvotix.android.plugin

/**
 * Called on every LTO data update. e.g attach/detach to LTO
 *
 * @param offers   updated offers
 */
interface OnLtoUpdateCallback {
    /**
     * Called on every LTO data update. e.g attach/detach to LTO
     *
     * @param offers   updated offers
     */
    fun onUpdate(offers: String)
}
