/*
 * Retrofit interface that POSTs JSON-RPC envelopes to a full URL given on each call, with the
 * Authorization header value supplied by the caller; the store and purchase replies are decoded
 * into their own response types.
 */
package com.talvotix.sdk.network.api

import com.talvotix.sdk.network.model.JSONRPCPayload
import com.talvotix.sdk.network.model.StoreResponse
import com.talvotix.sdk.network.model.VerifyPurchaseResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

internal interface AnalyticsApi {
    @POST
    fun store(
        @Url url: String,
        @Header("Authorization") authToken: String,
        @Body payload: JSONRPCPayload
    ): Observable<StoreResponse>

    @POST
    fun validatePurchase(
        @Url url: String,
        @Header("Authorization") authToken: String,
        @Body payload: JSONRPCPayload
    ): Observable<VerifyPurchaseResponse>
}
