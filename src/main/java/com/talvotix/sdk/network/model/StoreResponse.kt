/*
 * Reads a reply's boolean "result"; false when the key is absent.
 */
package com.talvotix.sdk.network.model

import com.google.gson.annotations.SerializedName

internal class StoreResponse {
    @SerializedName("result")
    var success: Boolean = false
}
