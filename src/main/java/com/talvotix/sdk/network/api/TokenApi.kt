/*
 * Retrofit interface for token calls: getToken posts its envelope without an Authorization header,
 * reissueToken needs one, and both decode the reply as TokenResponse.
 */
package com.talvotix.sdk.network.api

import com.talvotix.sdk.network.model.JSONRPCPayload
import com.talvotix.sdk.network.model.TokenResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

internal interface TokenApi {
    @POST
    fun getToken(
        @Url url: String,
        @Body payload: JSONRPCPayload
    ): Observable<TokenResponse>

    @POST
    fun reissueToken(
        @Url url: String,
        @Header("Authorization") authToken: String,
        @Body payload: JSONRPCPayload
    ): Observable<TokenResponse>
}
