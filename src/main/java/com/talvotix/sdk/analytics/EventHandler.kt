/*
 * Buffers analytics events of one type in memory, mirrors them to disk and uploads them in batches
 * through the network client once a token is available. Construction loads previously saved events
 * on an IO thread, and start() enables syncing. New events, timer expiries, going to the
 * background and config changes all call performSync, which fetches a token and hands off to
 * uploadEvents. Only one store request runs at a time, guarded by isSyncing. A successful response
 * drops the sent events and re-saves the rest, while expired or revoked token errors update the
 * auth manager and retry.
 */
package com.talvotix.sdk.analytics

import android.content.Context
import android.os.CountDownTimer
import com.talvotix.sdk.analytics.events.EventModel
import com.talvotix.sdk.model.AnalyticsConfiguration
import com.talvotix.sdk.network.AuthorizationManager
import com.talvotix.sdk.network.NetworkClient
import com.talvotix.sdk.network.storeRequestPayload
import com.talvotix.sdk.network.model.ErrorResponse
import com.talvotix.sdk.network.model.expiredTokenError
import com.talvotix.sdk.network.model.revokedTokenError
import com.talvotix.sdk.network.model.JSONRPCPayload
import com.talvotix.sdk.network.model.StoreResponse
import com.talvotix.sdk.utils.JsonFacade
import com.talvotix.sdk.utils.Logger
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import retrofit2.HttpException

internal class EventHandler<T : EventModel>(
    private val classOf: Class<T>,
    private val context: Context,
    private var client: NetworkClient,
    private val authManager: AuthorizationManager,
    private val type: EventType,
) {

    /**
     * Assigning a value, including null from resetAnalyticsConfig, triggers a sync attempt and
     * rebuilds the timer for the new interval.
     */
    private var config: AnalyticsConfiguration? = null
        set(value) {
            field = value
            onConfigChanged()
        }


    /**
     * Set only after stored events have been loaded; until then storeUnsentEvents does nothing.
     */
    private val isInitialized = AtomicBoolean()
    private val isStarted = AtomicBoolean()
    /**
     * True while a store request is in flight, so uploadEvents returns early instead of sending an
     * overlapping batch.
     */
    private val isSyncing = AtomicBoolean()
    private val eventsList = CopyOnWriteArrayList<T>()

    private var syncTimer: CountDownTimer? = null

    private val storage: AnalyticsEventStorage<T> by lazy {
        AnalyticsEventStorage(context, type)
    }

    /**
     * Example: for IMPRESSION with no config, 10 events must queue up before a non-forced sync
     * uploads, while types in the else branch upload on every event.
     */
    private val groupMinSize: Int
        get() = config?.groupSize ?: type.getGroupSize()

    /**
     * Seconds between timed syncs; null means no timer is started, as for TRACK_INSTALL without a
     * config.
     */
    private val maxSyncInterval: Int?
        get() = config?.syncIntervalInSeconds ?: type.getSyncInterval()

    init {
        initWithStorage()
    }

    /**
     * Events loaded or handled before this call stay queued, because performSync returns early
     * until isStarted is set.
     */
    fun start() {
        if (isStarted.get()) return

        isStarted.set(true)
        performSync(forceSync = true)
    }

    fun onForeground() {
        maxSyncInterval?.let {
            // Interval is in seconds, so 60 becomes a 60000 ms countdown.
            startSyncTimer(it * 1000L)
        }
    }

    fun onBackground() {
        syncTimer?.cancel()
        // Forced, so whatever is queued is sent regardless of the group size.
        performSync(forceSync = true)
    }

    fun handleEvents(events: List<T>) {
        eventsList.addAll(events)
        // Saved before syncing, so queued events are on disk even if the upload is skipped or
        // fails.
        storeUnsentEvents()
        performSync()
    }

    fun reset() {
        // Clears only the persisted copy; the in-memory queue is kept.
        storage.reset()
    }

    fun setupAnalyticsConfig(config: AnalyticsConfiguration) {
        this.config = config
    }

    fun resetAnalyticsConfig() {
        this.config = null
    }

    private fun onConfigChanged() {
        // A plain sync first, so a smaller group size from the new config can release a waiting
        // batch.
        performSync()
        syncTimer?.cancel()
        syncTimer = null
        maxSyncInterval?.let {
            startSyncTimer(it * 1000L)
        }
    }

    private fun startSyncTimer(timeMillis: Long) {
        // Ticks every second but onTick does nothing; only onFinish acts.
        syncTimer = object : CountDownTimer(timeMillis, 1000L) {
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                performSync(forceSync = true)
                // Restarting after the forced sync makes the timer repeat.
                restartTimer()
            }
        }.apply { start() }
    }

    /**
     * Restarts the countdown from its full length, or does nothing if no timer exists. Called
     * after every response, so the next timed sync is measured from the last request.
     */
    internal fun restartTimer() {
        syncTimer?.apply {
            cancel()
            start()
        }
    }

    private fun initWithStorage() {
        // Loaded events are appended to any handled in the meantime, and the forced sync still
        // waits for start().
        Single.fromCallable { storage.loadEvents(classOf) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onSuccess = {
                eventsList.addAll(it)
                isInitialized.set(true)
                performSync(forceSync = true)
            })
    }

    internal fun performSync(forceSync: Boolean = false) {
        // A token is fetched only when something is queued and start() has run.
        if (!isStarted.get() || eventsList.isEmpty()) return
        authManager.fetchAuthorizationToken { result ->
            if (result.isSuccess) {
                val token = result.getOrThrow()
                uploadEvents(token, forceSync)
            } else {
                Logger.logError("Failed to fetch authorization token.", result.exceptionOrNull())
            }
        }
    }

    private fun storeUnsentEvents() {
        if (!isInitialized.get()) return
        Single.fromCallable { storage.saveList(eventsList, classOf) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
    }

    /**
     * The lock plus the isSyncing check keep two token callbacks from both starting a post.
     */
    @Synchronized
    private fun uploadEvents(token: String, forceSync: Boolean) {
        if (eventsList.isEmpty() || isSyncing.get()) return

        // Example: with a group size of 10 and 4 queued events, a plain sync returns here while a
        // forced one sends all 4.
        if (!forceSync && eventsList.size < groupMinSize) {
            return
        }

        isSyncing.set(true)
        // Snapshot, so events added during the request stay queued and only the sent ones are
        // removed on success.
        val events = eventsList.toList() // copy
        postEvents(token, events, forceSync)
    }

    private fun postEvents(token: String, objects: List<T>, forceSync: Boolean) {
        val payload = storeRequestPayload(type.key, objects)
        client.store(token, payload)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    Logger.log("postEvents() : Succeded modelType=$type count=${objects.size}")
                    // Cleared before the handlers run, so their follow-up performSync can start
                    // the next upload.
                    isSyncing.set(false)
                    onTrackSucceded(result, objects)
                    restartTimer()
                },
                { e ->
                    Logger.log("postEvents() : Failed modelType=$type count=${objects.size}")
                    isSyncing.set(false)
                    onTrackFailed(payload, token, e, forceSync)
                    restartTimer()
                }
            )
    }

    private fun onTrackSucceded(response: StoreResponse, objects: List<T>) {
        // If success is false, the batch stays queued for a later sync.
        if (response.success) {
            // Removes by equality; events added during the request remain.
            eventsList.removeAll(objects)
            storeUnsentEvents()
            // Not forced, so leftovers go out only once enough have built up.
            performSync()
        }
    }

    private fun onTrackFailed(
        payload: JSONRPCPayload,
        token: String,
        error: Throwable,
        forceSync: Boolean
    ) {
        // Only HTTP errors with a parsable body can trigger token recovery; others are only
        // logged.
        if (error is HttpException) {
            val errorBody = error.response()?.errorBody()?.string()
            // Handle errors
            errorBody?.let { JsonFacade.fromJson(it, ErrorResponse::class.java) }?.let { errorResponse ->
                if (errorResponse.expiredTokenError) {
                    // The retry keeps the original forceSync, so a forced batch is resent without
                    // waiting for the group size.
                    authManager.shouldReissueToken(token)
                    performSync(forceSync)
                    return
                }
                if (errorResponse.revokedTokenError) {
                    authManager.resetToken(token)
                    performSync(forceSync)
                    return
                }
            }
            // Other HTTP failures leave the events queued until the next sync.
            Logger.logError("Failed to store events. Error: $errorBody. Request payload: ${JsonFacade.toJson(payload)}")
        } else {
            Logger.logError("Failed to track events.", error)
        }
    }
}

/**
 * Impression-style and session events are sent in groups of 10; every other type is sent as soon
 * as it is handled.
 */
internal fun EventType.getGroupSize(): Int {
    return when (this) {
        EventType.IMPRESSION,
        EventType.IRON_SOURCE_ADS_IMPRESSION,
        EventType.APPLOVIN_ADS_IMPRESSION,
        EventType.SESSION_EVENT -> 10

        else -> 1
    }
}

internal fun EventType.getSyncInterval(): Int? {
    return when (this) {
        EventType.IMPRESSION -> 10
        EventType.IRON_SOURCE_ADS_IMPRESSION,
        EventType.APPLOVIN_ADS_IMPRESSION,
        EventType.SESSION_EVENT -> 60
        else -> null
    }
}
