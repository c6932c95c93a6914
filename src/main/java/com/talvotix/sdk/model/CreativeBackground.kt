package com.talvotix.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * Dim colour behind a creative; opacity runs from 0 to 100.
 */
class CreativeBackground {
    @SerializedName("color")
    var color: String? = null

    /**
     * Stays 0 when the JSON omits opacity.
     */
    @SerializedName("opacity")
    var opacity: Int = 0
}
