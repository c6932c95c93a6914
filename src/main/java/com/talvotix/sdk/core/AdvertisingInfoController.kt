/*
 * Keeps the stored advertising id in step with Google Play services once GDPR consent exists.
 * setup fetches at once or waits for the first true GDPR status; the fetch runs on the io
 * scheduler and its result is handled on the main thread. When the usable id differs from the
 * stored one, it is saved and the authorization token is reset and refreshed, while fetch errors
 * are only logged.
 */
package com.talvotix.sdk.core

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.talvotix.sdk.network.AuthorizationManager
import com.talvotix.sdk.utils.Logger
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

internal class AdvertisingInfoController(
    private val context: Context,
    private val prefs: GeneralStorage,
    private val authManager: AuthorizationManager
) {

    fun setup() {
        if (prefs.isGdprGranted)
            fetchAdvertisingInfo()
        else
            whenGdprGranted { fetchAdvertisingInfo() }
    }

    private fun fetchAdvertisingInfo() {
        Logger.log("Fetch Advertising Info")
        getAdvertisingInfo(context).subscribe(
            { handleAdvertisingInfoResult(it) },
            { Logger.logError("Error while fetching advertising info.", it) }
        )
    }

    /**
     * Wraps the blocking Play services call, turning any exception it throws into the Single's
     * error.
     */
    private fun getAdvertisingInfo(context: Context): Single<AdvertisingIdClient.Info> =
        Single.create<AdvertisingIdClient.Info> { emitter ->
            try {
                val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
                emitter.onSuccess(info)
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())


    // The ad id is dropped when limit ad tracking is on; a changed id forces a token refresh
    private fun handleAdvertisingInfoResult(info: AdvertisingIdClient.Info) {
        val adId = if (info.isLimitAdTrackingEnabled) null else info.id
        Logger.log("Handle ads result: $info")
        // Example: "abc" is stored, then limit ad tracking is turned on, so adId is null, null is
        // stored and the token reset; an unchanged id does nothing.
        if (prefs.advertisingId != adId) {
            prefs.advertisingId = adId
            authManager.resetTokenAndForceUpdate()
        }
    }

    private fun whenGdprGranted(action: () -> Unit) {
        prefs.gdprStatus.observe()
            .filter { it }
            .take(1)
            .subscribeBy(onNext = { action() })
    }
}
