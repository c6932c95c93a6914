package com.talvotix.android.plugin

/**
 * Called when current LTO end or expired
 *
 * @param offer       finished offer
 * */
interface OnLtoCompleteCallback {
    /**
     * Called when current LTO end or expired
     *
     * @param offer       finished offer
     * */
    fun onComplete(offer: String)
}
