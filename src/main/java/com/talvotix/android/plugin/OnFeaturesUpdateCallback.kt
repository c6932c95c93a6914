package com.talvotix.android.plugin

/**
 * Called on every features data update. e.g changed flag or player start new ab-test
 * */
interface OnFeaturesUpdateCallback {
    /**
     * Called on every features data update. e.g changed flag or player start new ab-test
     * */
    fun onUpdate()
}
