/*
 * Keeps purchase records that wait for server validation, saves them to a file, and uploads each
 * one with an authorization token. Construction starts loading the saved records in the
 * background, and saveRecords does nothing until that load finishes. sendRecords runs after
 * validatePurchase, after the load, on going to the background, and each time the one-minute
 * foreground timer expires. It fetches a token and passes every unsent record to uploadRecord. A
 * record leaves unsentPurchases only after a successful response or an app-support error.
 */
package com.talvotix.sdk.purchases

import android.content.Context
import android.os.CountDownTimer
import com.talvotix.sdk.network.AuthorizationManager
import com.talvotix.sdk.network.NetworkClient
import com.talvotix.sdk.network.model.ErrorResponse
import com.talvotix.sdk.network.model.appSupportError
import com.talvotix.sdk.network.model.expiredTokenError
import com.talvotix.sdk.network.model.success
import com.talvotix.sdk.utils.JsonFacade
import com.talvotix.sdk.utils.Logger
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

internal class PurchaseTracker(
    private val context: Context,
    private var client: NetworkClient,
    private val authManager: AuthorizationManager
) {
    companion object {
        /**
         * 1 × 60 × 1000 = 60,000 ms, the countdown length between timed syncs while in the
         * foreground.
         */
        private const val SYNC_TIME_MILLIS = 1 * 60 * 1000L
    }

    private val storage: PurchasesStorage by lazy { PurchasesStorage(context) }

    private var syncTimer: CountDownTimer? = null

    /**
     * Records the server has not yet accepted, written to storage by saveRecords. A copy-on-write
     * list lets sendRecords iterate while upload callbacks remove entries.
     */
    internal val unsentPurchases = CopyOnWriteArrayList<PurchaseRecord>()

    /**
     * Records whose request is in flight. They are matched by data-class equality, so two records
     * with equal fields count as one.
     */
    internal val uploadingModels = CopyOnWriteArrayList<PurchaseRecord>()

    private val isInitialized = AtomicBoolean()


    init {
        initWithStorage()
    }

    fun onForeground() {
        startSyncTimer()
    }

    /**
     * Stops periodic syncing and makes one last upload attempt.
     */
    fun onBackground() {
        cancelSyncTimer()
        sendRecords()
    }

    fun validatePurchase(purchase: PurchaseRecord) {
        unsentPurchases.add(purchase)
        saveRecords()
        sendRecords()
    }

    fun reset() {
        storage.reset()
        unsentPurchases.clear()
    }

    private fun initWithStorage() {
        Single.fromCallable { storage.loadRecords() }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onSuccess = {
                    unsentPurchases.addAll(it)
                    isInitialized.set(true)
                    sendRecords()
                }
            )
    }

    internal fun saveRecords() {
        // A save before the load completes would replace the stored list with only the records
        // added since construction, so it is skipped.
        if (!isInitialized.get()) return
        Single.fromCallable { storage.saveRecords(unsentPurchases) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
    }

    private fun sendRecords() {
        if (unsentPurchases.isEmpty()) return
        authManager.fetchAuthorizationToken { tokenResult ->
            if (tokenResult.isSuccess) {
                val token = tokenResult.getOrThrow()
                // Every unsent record is offered for upload, and uploadRecord skips those already
                // in flight.
                unsentPurchases.forEach { record ->
                    uploadRecord(token, record)
                }
            } else {
                Logger.logError("Failed to fetch authorization token.",
                    tokenResult.exceptionOrNull())
            }
        }
    }

    private fun uploadRecord(token: String, record: PurchaseRecord) {
        if (uploadingModels.contains(record)) return
        uploadingModels.add(record)
        client.validatePurchase(token, record)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    Logger.log("uploadRecord() : Success record=$record")
                    uploadingModels.remove(record)
                    // A response without success keeps the record for the next sync.
                    if (response.success) {
                        unsentPurchases.remove(record)
                        saveRecords()
                    }
                    // Each finished request pushes the next timed sync a full minute out. If no
                    // timer was started yet, this does nothing.
                    restartSyncTimer()
                },
                { error ->
                    uploadingModels.remove(record)
                    onError(record, token, error)
                    restartSyncTimer()
                }
            )
    }

    private fun onError(record: PurchaseRecord, token: String, error: Throwable) {
        if (error is HttpException) {
            // Reading the error body consumes it, so it is read once and reused for logging and
            // parsing.
            val errorBody = error.response()?.errorBody()?.string()
            Logger.logError("Failed to validate purchase. Error: $errorBody. Record: $record")
            errorBody?.let {
                JsonFacade.fromJson(it, ErrorResponse::class.java)?.apply {
                    when {
                        // Asks authManager to reissue the rejected token, then sends the whole
                        // list again.
                        expiredTokenError -> {
                            authManager.shouldReissueToken(token)
                            sendRecords()
                        }
                        // The record is dropped instead of retried. Other errors keep it for later
                        // timed syncs.
                        appSupportError -> {
                            Logger.log("Remove invalid purchase record for product=${record.productId}, since application doesn't managed.")
                            unsentPurchases.remove(record)
                            saveRecords()
                        }
                    }
                }
            }
        } else Logger.logError("Failed to track events.", error)
    }

    private fun startSyncTimer() {
        // The timer ticks each second, but only onFinish acts. It sends and restarts, so syncs
        // repeat every minute.
        syncTimer = object : CountDownTimer(SYNC_TIME_MILLIS, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                sendRecords()
                restartSyncTimer()
            }
        }.start()
    }

    /**
     * Cancelling and then starting resets the same timer to its full minute.
     */
    internal fun restartSyncTimer() {
        syncTimer?.apply {
            cancel()
            start()
        }
    }

    private fun cancelSyncTimer() {
        syncTimer?.cancel()
    }
}
