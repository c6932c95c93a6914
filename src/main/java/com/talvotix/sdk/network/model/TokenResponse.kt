/*
 * Reads a reply's "result" string as the token; null when absent.
 */
package com.talvotix.sdk.network.model

import com.google.gson.annotations.SerializedName

internal class TokenResponse {
    @SerializedName("result")
    var token: String? = null
}
