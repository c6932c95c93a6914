/*
 * Gson maps this to a JSON object with "os" and "osVersion" keys.
 */
package com.talvotix.sdk.network.model

import com.google.gson.annotations.SerializedName

internal data class DeviceParams(
    @SerializedName("os")
    val os: String,
    @SerializedName("osVersion")
    val osVersion: String
)
