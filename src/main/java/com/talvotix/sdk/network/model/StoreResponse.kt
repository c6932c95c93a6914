package com.talvotix.sdk.network.model

import com.google.gson.annotations.SerializedName

internal class StoreResponse {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("result")
    var success: Boolean = false
}
