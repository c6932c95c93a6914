package com.talvotix.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * Raw creative of a campaign; type selects the Creative kind built from it.
 */
class CreativeModel {
    /**
     * May be null, so callers must handle a missing type.
     */
    @SerializedName("type")
    var type: String? = null

    @SerializedName("info")
    var info: CreativeInfo? = null

    @SerializedName("background")
    var background: CreativeBackground? = null
}
