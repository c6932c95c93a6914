/*
 * Loads the campaigns context. load() sets a volatile state flag to LOADING, fetches an
 * authorization token, then requests campaigns on an IO thread and handles the outcome on the
 * Android main thread. A successful context is pushed to observeContextLoaded() subscribers.
 * Expired or revoked token errors adjust the token and start a new attempt while state stays
 * LOADING, and other failures log and return state to IDLE.
 */
package com.talvotix.sdk.core

import com.talvotix.sdk.core.CampaignsLoader.State.IDLE
import com.talvotix.sdk.core.CampaignsLoader.State.LOADING
import com.talvotix.sdk.model.CampaignsContext
import com.talvotix.sdk.model.config.MediaSource
import com.talvotix.sdk.network.AuthorizationManager
import com.talvotix.sdk.network.NetworkClient
import com.talvotix.sdk.network.model.ErrorResponse
import com.talvotix.sdk.network.model.expiredTokenError
import com.talvotix.sdk.network.model.revokedTokenError
import com.talvotix.sdk.session.SessionCounter
import com.talvotix.sdk.session.isEmpty
import com.talvotix.sdk.utils.JsonFacade
import com.talvotix.sdk.utils.Logger

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

import okhttp3.ResponseBody

import retrofit2.HttpException

internal class CampaignsLoader(
    private val client: NetworkClient,
    private val authManager: AuthorizationManager,
    generalStorage: GeneralStorage,
    sessionCounter: SessionCounter,
    private val config: UserConfig
) {

    enum class State {
        IDLE,
        LOADING
    }

    @Volatile
    private var state: State = IDLE

    /**
     * A PublishSubject emits only to current subscribers, so a context loaded before anyone
     * subscribes is not replayed.
     */
    private val loadSubject: Subject<CampaignsContext> = PublishSubject.create()

    fun observeContextLoaded(): Observable<CampaignsContext> = loadSubject

    /**
     * This is read on every request, so a change affects the next requestCampaigns call, including
     * token retries.
     */
    var mediaSource: MediaSource = generalStorage.mediaSource

    init {
        // If this version is launched for the first time, campaigns need to be reloaded with all types.
        if (sessionCounter.versionSpecificCounter.isEmpty()) {
            config.resetUsedDefaultCampaignTypes()
        }
    }

    fun load() {
        // While a load is in progress, further calls return without starting a second request.
        if (state == LOADING) {
            return
        }
        Logger.log("Start context loading.")
        state = LOADING
        reloadCampaigns()
    }

    private fun reloadCampaigns() {
        authManager.fetchAuthorizationToken { result ->
            if (result.isSuccess) {
                requestCampaigns(result.getOrNull()!!)
            } else {
                Logger.logError("Failed to fetch authorization token.", result.exceptionOrNull())
                state = IDLE
            }
        }
    }

    private fun requestCampaigns(token: String) {
        client.requestCampaigns(token, config.usedDefaultCampaignTypes, mediaSource)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ context ->
                state = IDLE
                // State is reset before emitting, so a subscriber can call load() again from
                // within onNext.
                loadSubject.onNext(context)
            }, { e ->
                if (e is HttpException) {
                    val response = e.response()
                    // If the error body is null, processErrorResponse skips parsing and only
                    // resets state.
                    processErrorResponse(token, response?.errorBody())
                } else {
                    Logger.logError("Failed to request context.", e)
                    state = IDLE
                }
            })
    }

    private fun processErrorResponse(token: String, response: ResponseBody?) {
        response?.let {
            // The body is read as a string, and a null parse result falls through to the IDLE
            // reset.
            val errorResponse = JsonFacade.fromJson(it.string(), ErrorResponse::class.java)
            errorResponse?.let {
                if (it.expiredTokenError) {
                    authManager.shouldReissueToken(token)
                    // The retry leaves state as LOADING and fetches a fresh token before
                    // requesting again.
                    reloadCampaigns()
                    return
                }
                if (it.revokedTokenError) {
                    authManager.resetToken(token)
                    reloadCampaigns()
                    return
                }
            }
        }
        // This is reached for a missing or unparsable body, or for any error other than an expired
        // or revoked token.
        state = IDLE
    }
}
