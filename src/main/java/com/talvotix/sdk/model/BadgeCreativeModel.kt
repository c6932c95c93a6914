/*
 * Gson wrapper that pairs a badge's creative info with its type string; both fields are lateinit.
 */
package com.talvotix.sdk.model

import com.google.gson.annotations.SerializedName

internal class BadgeCreativeModel {
    @SerializedName("info")
    lateinit var info: BadgeCreativeInfo

    @SerializedName("type")
    lateinit var type: String
}
