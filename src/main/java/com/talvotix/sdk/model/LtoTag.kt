/*
 * Names an LTO tag, with optional text and a flag for hiding the offer timer.
 */
package com.talvotix.sdk.model

import com.google.gson.annotations.SerializedName

data class LtoTag(
    @SerializedName("name")
    var name: String,

    @SerializedName("is_timer_hidden")
    var isTimerHidden: Boolean = false,

    @SerializedName("text")
    var text: String? = null
)
