/*
 * Gson-bound holders for a splashscreen: the kind, a nested context of timing values and a
 * free-form attribute map. Every field is nullable, so any key missing from the JSON stays null.
 */
package com.talvotix.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * Raw splashscreen of an interstitial; type selects the Splashscreen kind, times are in seconds.
 */
class SplashscreenModel {
    @SerializedName("type")
    var type: String? = null

    @SerializedName("context")
    var context: SplashscreenContext? = null

    @SerializedName("customs")
    var attributes: Map<String, Any>? = null
}

class SplashscreenContext {
    @SerializedName("time")
    var time: Double? = null

    @SerializedName("timeout")
    var timeout: Double? = null

    @SerializedName("min_time")
    var minTime: Double? = null

    @SerializedName("max_time")
    var maxTime: Double? = null

    @SerializedName("is_forced")
    var isForced: Boolean? = null
}
