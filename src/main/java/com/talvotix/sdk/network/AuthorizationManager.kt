/*
 * Obtains the auth token, caches it in storage and hands it to callers through queued callbacks.
 * fetchAuthorizationToken either answers at once from the cached token, or starts a fresh request
 * or a reissue of the stored token. While state is LOADING, later callers only add their callback,
 * so one request serves them all. Results arrive on the Android main thread. Success stores the
 * token and flushes every queued callback with it. A plain failure flushes them with the error,
 * while a revoked token, or an expired one during reissue, is dropped and a fresh request follows.
 */
package com.talvotix.sdk.network

import com.talvotix.sdk.core.GeneralStorage
import com.talvotix.sdk.core.UserConfig
import com.talvotix.sdk.network.model.ErrorResponse
import com.talvotix.sdk.network.model.JSONRPCPayload
import com.talvotix.sdk.network.model.TokenResponse
import com.talvotix.sdk.network.model.expiredTokenError
import com.talvotix.sdk.network.model.revokedTokenError
import com.talvotix.sdk.session.SessionCounter
import com.talvotix.sdk.session.isEmpty
import com.talvotix.sdk.utils.JsonFacade
import com.talvotix.sdk.utils.Logger

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.CopyOnWriteArrayList

import retrofit2.HttpException

internal class AuthorizationManager(
    private val client: NetworkClient,
    private val storage: GeneralStorage,
    val config: UserConfig,
    sessionCounter: SessionCounter
) {
    private var shouldReissueToken = false // May be required for a new token obtaining
    /**
     * Subscription of the latest requestToken call; it is disposed before the next one starts, so
     * an older result cannot arrive afterwards.
     */
    private var tokenRequestDisposable: Disposable? = null

    /**
     * LOADING while a request is in flight; getNewToken returns early then, so later callers just
     * queue.
     */
    @Volatile
    private var state = State.IDLE
    /**
     * Callbacks waiting for the in-flight request; each is invoked once with the result, then the
     * list is cleared.
     */
    private val callbacks = CopyOnWriteArrayList<(Result<String>) -> Unit>()

    init {
        // When the version-specific session counter is empty, the stored token is discarded so the
        // next fetch requests a new one.
        if (sessionCounter.versionSpecificCounter.isEmpty()) {
            resetToken()
        }
        // The token is tied to the language: with a saved "en" and a configured "de", "de" is
        // saved and the token dropped; a missing saved language is handled the same way.
        if (storage.languageConfig.isEmpty() || storage.languageConfig != config.language) {
            storage.languageConfig = config.language
            resetToken()
        }
    }

    enum class State {
        IDLE,
        LOADING
    }

    /**
     * Reissue runs only when it is flagged and a token is stored; flagged with nothing stored
     * becomes a plain request. A null callback still triggers the request, but no one is notified.
     */
    fun fetchAuthorizationToken(callback: ((Result<String>) -> Unit)? = null) {
        if (shouldReissueToken) {
            getNewToken(callback, storage.authToken.isNotEmpty())
        } else {
            getToken(callback)
        }
    }

    /**
     * Flags reissue only for the token currently stored, so a stale token reported by an older
     * call cannot force a reissue of a newer one; an empty token clears the flag.
     */
    fun shouldReissueToken(token: String) {
        shouldReissueToken = token.isNotEmpty() && token == storage.authToken
    }

    fun resetToken() {
        Logger.log("Reset Token")

        storage.removeAuthToken()
    }

    /**
     * Calls requestToken directly, without the LOADING check or queueing; any queued callbacks
     * still get its result.
     */
    fun resetTokenAndForceUpdate() {
        resetToken()
        requestToken()
    }

    /**
     * Compare-and-remove: with "B" stored and "A" passed, it returns false and "B" stays.
     */
    fun resetToken(token: String): Boolean {
        if (token != storage.authToken) {
            return false
        }

        storage.removeAuthToken()
        return true
    }

    private fun getToken(callback: ((Result<String>) -> Unit)?) {
        storage.authToken.let {
            if (it.isNotEmpty()) {
                callback?.invoke(Result.success(it))
                return
            }

            getNewToken(callback, reissue = false)
        }
    }

    private fun getNewToken(callback: ((Result<String>) -> Unit)?, reissue: Boolean) {
        // Register new callback
        callback?.let { callbacks.add(it) }

        // The callback is queued before this check, so it is served by the request already
        // running.
        if (state == State.LOADING) return
        state = State.LOADING

        if (reissue) reissueToken() else requestToken()
    }

    private fun requestToken() {
        Logger.log("Request Token")

        tokenRequestDisposable?.dispose()

        val request = client.requestToken(config = config)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        // Both handlers run on the main thread because of observeOn above.
        tokenRequestDisposable = request.subscribe({
            processTokenResponse(it)
        }, {
            with(storage) {
                // The payload is rebuilt here only for the error message, from the same config and
                // stored ids.
                processError(authToken, it, tokenRequestPayload(config, adjustId, advertisingId), isReissue = false)
            }
        })
    }

    private fun reissueToken() {
        // Captured before the call, so the error path compares against the token actually sent
        // even if storage changes meanwhile.
        val tokenToReplace = storage.authToken

        val request = client.reissueToken(tokenToReplace)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        request.subscribe({
            processTokenResponse(it)
        }, {
            processError(tokenToReplace, it, tokenReissueRequestPayload(), isReissue = true)
        })
    }

    private fun processTokenResponse(result: TokenResponse) {
        state = State.IDLE

        // A response with a null token counts as failure; state is IDLE again either way.
        result.token?.let {
            onSuccess(it)
        } ?: onFailure(IllegalStateException("Illegal state: result token is empty."))
    }

    private fun processError(
        token: String,
        error: Throwable,
        requestPayload: JSONRPCPayload,
        isReissue: Boolean
    ) {
        // Only HTTP errors carry a body; network errors leave body and errorResponse null and take
        // the failure branch.
        val body = (error as? HttpException)?.response()?.errorBody()?.string()
        val errorResponse = body?.let { JsonFacade.fromJson(it, ErrorResponse::class.java) }

        // State stays LOADING across the follow-up request, so new callers keep queueing instead
        // of starting their own.
        if ((errorResponse?.revokedTokenError == true) || (isReissue && errorResponse?.expiredTokenError == true)) {
            shouldReissueToken = false
            // resetToken(token) returns false when storage was reset meanwhile, which still needs a
            // request, or holds a token that replaced this one, which the queued callbacks then get.
            if (resetToken(token) || storage.authToken.isEmpty()) {
                requestToken()
            } else {
                state = State.IDLE
                onSuccess(storage.authToken)
            }
        } else {
            state = State.IDLE
            // The message holds the raw error body, or "Unknown error", plus the request payload
            // as JSON.
            onFailure(Exception("Error: ${body ?: "Unknown error"}. RequestBody: ${JsonFacade.toJson(requestPayload)}"))
        }
    }

    /**
     * Clears the reissue flag, persists the token, then flushes each queued callback once.
     */
    private fun onSuccess(token: String) {
        shouldReissueToken = false
        storage.authToken = token
        callbacks.forEach { it.invoke(Result.success(token)) }
        callbacks.clear()
    }

    private fun onFailure(error: Throwable) {
        callbacks.forEach { it.invoke(Result.failure(error)) }
        callbacks.clear()
    }
}
