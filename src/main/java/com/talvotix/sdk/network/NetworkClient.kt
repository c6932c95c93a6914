/*
 * Wraps the Retrofit services for token, campaign context and analytics calls, all created lazily
 * on one Retrofit instance with RxJava2 adapters and the shared Gson. Each call passes the
 * environment URL read from storage at call time. The token request and campaign calls resubscribe
 * on error up to RETRY_ATTEMPTS_NUMBER times, while reissue, store and purchase validation run
 * once.
 */
package com.talvotix.sdk.network

import com.talvotix.sdk.core.GeneralStorage
import com.talvotix.sdk.core.UserConfig
import com.talvotix.sdk.model.config.MediaSource
import com.talvotix.sdk.network.api.AnalyticsApi
import com.talvotix.sdk.network.api.ContextApi
import com.talvotix.sdk.network.api.TokenApi
import com.talvotix.sdk.network.model.JSONRPCPayload
import com.talvotix.sdk.network.model.StoreResponse
import com.talvotix.sdk.network.model.TokenResponse
import com.talvotix.sdk.network.model.VerifyPurchaseResponse
import com.talvotix.sdk.purchases.PurchaseRecord
import com.talvotix.sdk.utils.JsonFacade

import io.reactivex.Observable

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

internal class NetworkClient(
    private val httpClient: OkHttpClient,
    private val storage: GeneralStorage
) {
    /**
     * Built on first use, so its base URL comes from the environment stored at that moment.
     */
    private val client by lazy {
        Retrofit.Builder()
            .baseUrl(url)
            .client(httpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(JsonFacade.gson))
            .build()
    }
    private val tokenApi by lazy { client.create(TokenApi::class.java) }
    private val contextApi by lazy { client.create(ContextApi::class.java) }
    private val analyticsApi by lazy { client.create(AnalyticsApi::class.java) }

    /**
     * A getter, so each call reads the current stored environment.
     */
    private val url get() = storage.environment.url

    fun requestToken(config: UserConfig): Observable<TokenResponse> =
        with(storage) {
            // retry(3) resubscribes after up to three errors, giving at most four attempts, with
            // the payload built once and reused.
            tokenApi.getToken(
                url, tokenRequestPayload(config, adjustId, advertisingId)
            ).retry(RETRY_ATTEMPTS_NUMBER)
        }

    /**
     * Sends the token as "JWT <token>" in the header.
     */
    fun reissueToken(authToken: String): Observable<TokenResponse> =
        tokenApi.reissueToken(
            url,
            authToken = getAuthorizationHeader(authToken),
            payload = tokenReissueRequestPayload()
        )

    fun requestCampaigns(
        authToken: String,
        campaignTypes: Set<String>,
        mediaSource: MediaSource
    ) = contextApi.getCampaignsContext(
        url,
        authHeader = getAuthorizationHeader(authToken),
        payload = contextRequestPayload(disabledCampaignTypes = campaignTypes, source = mediaSource)
    )
        .retry(RETRY_ATTEMPTS_NUMBER)
        .map {
            // Callers get only the context field of the response.
            it.context
        }

    fun store(authToken: String, payload: JSONRPCPayload): Observable<StoreResponse> {
        // The token goes as given, without the "JWT " prefix that reissue and campaign calls add.
        return analyticsApi.store(url, authToken, payload)
    }

    fun validatePurchase(
        authToken: String,
        purchase: PurchaseRecord
    ): Observable<VerifyPurchaseResponse> {
        return analyticsApi.validatePurchase(url, authToken, purchaseRequestPayload(purchase))
    }

    private fun getAuthorizationHeader(token: String) = "JWT $token"

    companion object {
        const val RETRY_ATTEMPTS_NUMBER = 3L
    }
}
