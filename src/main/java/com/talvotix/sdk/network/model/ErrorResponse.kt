/*
 * Gson target for a JSON-RPC error reply; each extension property compares error.code with one
 * fixed value and is false when error or code is null.
 */
package com.talvotix.sdk.network.model

import com.google.gson.annotations.SerializedName

internal class ErrorResponse {
    @SerializedName("error")
    var error: Error? = null

    class Error {
        @SerializedName("code")
        var code: Int? = null
    }
}

internal val ErrorResponse.expiredTokenError get() = error?.code == 3

internal val ErrorResponse.revokedTokenError get() = error?.code == 5

internal val ErrorResponse.appSupportError get() = error?.code == 10
