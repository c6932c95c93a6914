/*
 * Single-field params object carrying the SDK version for reissueToken.
 */
package com.talvotix.sdk.network.model

import com.google.gson.annotations.SerializedName

internal data class ReissueParams(
    @SerializedName("sdkVersion")
    val sdkVersion: String
) {
}
