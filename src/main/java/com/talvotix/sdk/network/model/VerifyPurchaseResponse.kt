package com.talvotix.sdk.network.model

import com.google.gson.annotations.SerializedName

internal class VerifyPurchaseResponse {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("result")
    var result: String? = null
}
