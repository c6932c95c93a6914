/*
 * Keeps a reply's "result" string as is; null when absent.
 */
package com.talvotix.sdk.network.model

import com.google.gson.annotations.SerializedName

internal class VerifyPurchaseResponse {
    @SerializedName("result")
    var result: String? = null
}
