/*
 * Retrofit endpoint posting a JSON-RPC payload to a caller-supplied URL with an Authorization
 * header; the parsed ContextResponse arrives through an RxJava Observable.
 */
package com.talvotix.sdk.network.api

import com.talvotix.sdk.network.model.ContextResponse
import com.talvotix.sdk.network.model.JSONRPCPayload
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

internal interface ContextApi {
    @POST
    fun getCampaignsContext(
        @Url url: String,
        @Header("Authorization") authHeader: String,
        @Body payload: JSONRPCPayload
    ): Observable<ContextResponse>
}
