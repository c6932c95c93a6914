/*
 * Segmentation fields sent inside getToken params; keys keep the camelCase field names, and
 * launchAt receives firstLaunchInSeconds from UserConfig.
 */
package com.talvotix.sdk.network.model

import com.google.gson.annotations.SerializedName

internal data class SegmentationParams(
    @SerializedName("lang")
    val lang: String,
    @SerializedName("country")
    val country: String,
    @SerializedName("launchDate")
    val launchDate: String,
    @SerializedName("launchAt")
    val launchAt: Long,
    @SerializedName("newUser")
    val newUser: Boolean,
    @SerializedName("orientation")
    val orientation: String
)
