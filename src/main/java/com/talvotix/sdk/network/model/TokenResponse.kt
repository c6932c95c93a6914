package com.talvotix.sdk.network.model

import com.google.gson.annotations.SerializedName

internal class TokenResponse {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("result")
    var token: String? = null
}
