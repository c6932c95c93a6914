/*
 * Builds analytics events from the current app state and passes them to one EventHandler per
 * EventType. Construction creates the handlers, then reports a previous session that never reached
 * background, then runs a one-time storage migration. start(), onForeground() and onBackground()
 * forward lifecycle calls to every handler, and the last two also open and close the session
 * timing. Each public track method stamps its events with the current subscription, in-app status,
 * level state and sessionId, routes them through handleEvents, and most also notify
 * SessionFailObserver so an interrupted session can be reported on a later construction.
 */
package com.talvotix.sdk.analytics

import android.content.Context
import com.talvotix.sdk.analytics.events.AdsImpressionEvent
import com.talvotix.sdk.analytics.events.CampaignImpressionEvent
import com.talvotix.sdk.analytics.events.CustomSessionEvent
import com.talvotix.sdk.analytics.events.EventModel
import com.talvotix.sdk.analytics.events.FirebaseMappingEvent
import com.talvotix.sdk.analytics.events.ImpressionFailEvent
import com.talvotix.sdk.analytics.events.MailingStatusMappingEvent
import com.talvotix.sdk.analytics.events.ProductPurchaseEvent
import com.talvotix.sdk.analytics.events.SimpleAnalyticsEvent
import com.talvotix.sdk.analytics.events.StartEndSessionEvent
import com.talvotix.sdk.analytics.events.TrackInstallEvent
import com.talvotix.sdk.analytics.events.TransactionEvent
import com.talvotix.sdk.analytics.model.AdsImpressionData
import com.talvotix.sdk.analytics.model.ApplovinImpressionData
import com.talvotix.sdk.analytics.model.BonusInfo
import com.talvotix.sdk.analytics.model.IronSourceImpressionData
import com.talvotix.sdk.analytics.model.LevelStateInfo
import com.talvotix.sdk.analytics.model.ProductInfo
import com.talvotix.sdk.analytics.model.PurchaseInfo
import com.talvotix.sdk.analytics.model.Transaction
import com.talvotix.sdk.analytics.session.SessionFailObserver
import com.talvotix.sdk.core.GeneralStorage
import com.talvotix.sdk.model.AnalyticsConfiguration
import com.talvotix.sdk.model.CampaignImpression
import com.talvotix.sdk.model.config.InAppStatus
import com.talvotix.sdk.model.config.SubscriptionState
import com.talvotix.sdk.network.AuthorizationManager
import com.talvotix.sdk.network.NetworkClient
import com.talvotix.sdk.session.SessionStateOwner
import com.talvotix.sdk.session.onSessionStart
import com.talvotix.sdk.utils.Logger
import com.talvotix.sdk.utils.extensions.getCurrentTimeIntervalMillis
import com.talvotix.sdk.utils.extensions.toFloatingMillis
import java.util.UUID

internal class AnalyticsTracker(
    private val context: Context,
    private val client: NetworkClient,
    private val authManager: AuthorizationManager,
    private val generalPrefs: GeneralStorage
) {

    /**
     * Although lazy, this is first touched during construction by checkFailedSession, so it always
     * exists by the time start() runs.
     */
    private val sessionObserver by lazy { SessionFailObserver(context) }
    /**
     * Filled once by createEventHandlers with exactly one handler per EventType; the lazy
     * Migration receives this same map and is only built after the map is filled.
     */
    private val eventHandlers = hashMapOf<EventType, EventHandler<*>>()
    private val migration by lazy { Migration(context, eventHandlers) }

    /**
     * Stays 0.0 until the first onForeground, so a background call before any foreground reports a
     * session starting at 0.0.
     */
    private var openTimestampMillis: Double = 0.0

    /**
     * Read when each event is created, so changing this or inAppStatus affects only events tracked
     * afterwards.
     */
    var subscriptionStatus: SubscriptionState = SubscriptionState.INACTIVE
    var inAppStatus: InAppStatus = InAppStatus.NEVER_PURCHASED
    val levelState = LevelStateInfo.emptyState()

    /**
     * Replaced by a fresh UUID on every session start; events built before the first start carry
     * this initial value.
     */
    private var sessionId: String = ""

    /**
     * Order matters: checkFailedSession sends its event through handleEvents, which silently drops
     * events for types that have no handler yet.
     */
    init {
        createEventHandlers()
        checkFailedSession()
        runMigrations()
    }

    /**
     * Handlers are started before the session start callback is registered, so the APP_LAUNCH
     * event from onSessionStart goes to a started handler.
     */
    fun start() {
        eventHandlers.values.forEach { it.start() }
        SessionStateOwner.onSessionStart(this::onSessionStart)
    }

    fun onForeground() {
        openTimestampMillis = getCurrentTimeIntervalMillis()
        // The observer gets wall-clock millis, while the session event uses
        // getCurrentTimeIntervalMillis(); checkFailedSession converts the stored values with
        // toFloatingMillis to match.
        sessionObserver.onForeground(System.currentTimeMillis())
        eventHandlers.values.forEach {
            it.onForeground()
        }
    }

    fun onBackground() {
        // Pairs the current sessionId with the start time recorded by the last onForeground; the
        // end event is queued before the observer and handlers hear about the background.
        trackSessionEndEvent(StartEndSessionEvent(sessionId, openTimestampMillis, getCurrentTimeIntervalMillis()))
        sessionObserver.onBackground()
        eventHandlers.values.forEach {
            it.onBackground()
        }
    }

    fun reset() {
        eventHandlers.values.forEach { it.reset() }
    }

    fun setupAnalyticsConfig(config: AnalyticsConfiguration) {
        eventHandlers.values.forEach { it.setupAnalyticsConfig(config) }
    }

    fun resetAnalyticsConfig() {
        eventHandlers.values.forEach { it.resetAnalyticsConfig() }
    }

    fun trackCustomSessionEvent(eventName: String, params: Map<String, Any>? = null) {
        val event = CustomSessionEvent.create(
            event = eventName,
            sessionId = sessionId,
            subscription = subscriptionStatus,
            inApp = inAppStatus,
            params = params,
            levelState = levelState,
            sessionNumber = generalPrefs.globalSessionCounter
        )
        // Only the events a caller tracks directly in a session notify the observer; install,
        // Firebase and mailing mappings do not.
        handleEvents(EventType.SESSION_EVENT, listOf(event))
        sessionObserver.onSessionEvent()
    }

    fun trackAppInstallEvent(apps: Set<String>) {
        val event = TrackInstallEvent(apps)
        handleEvents(EventType.TRACK_INSTALL, listOf(event))
    }

    /**
     * Builds one event per bonus, all sharing the same transaction: two bonuses give two
     * TransactionEvents. An empty bonus list hands an empty list to the handler but still notifies
     * the observer.
     */
    fun trackTransaction(transaction: Transaction, bonuses: List<BonusInfo>, product: ProductInfo? = null, impression: CampaignImpression? = null) {
        val events = mutableListOf<TransactionEvent>()
        bonuses.forEach {
            events.add(
                TransactionEvent.create(
                    transaction = transaction,
                    bonus = it,
                    sessionCounter = generalPrefs.globalSessionCounter,
                    impression = impression,
                    product = product,
                    subscriptionStatus = subscriptionStatus,
                    inAppStatus = inAppStatus,
                    levelState = levelState,
                    sessionId = sessionId
                )
            )
        }
        handleEvents(EventType.TRANSACTION, events)
        sessionObserver.onSessionEvent()
    }

    fun trackFirebaseMappingEvent(appInstanceId: String) {
        val event = FirebaseMappingEvent(appInstanceId)
        handleEvents(EventType.FIREBASE_MAPPING, listOf(event))
    }

    fun trackMailingStatusMappingEvent(email: String) {
        val event = MailingStatusMappingEvent(email)
        handleEvents(EventType.MAILING_STATUS_MAPPING, listOf(event))
    }

    fun track(type: EventType, impression: CampaignImpression, data: Map<String, Any>? = null) {
        when (type) {
            EventType.IMPRESSION_FAIL -> {
                // A missing key, a non-String value or null data all fall back to "Unknown".
                val reason = data?.get("reason") as? String ?: "Unknown"
                trackImpressionFailEvent(impression, reason)
            }
            EventType.IN_APP,
            EventType.TRIAL_ACTIVATION,
            EventType.PAID_SUBSCRIPTION_ACTIVATION -> {
                // Precondition for the three purchase types: data must hold a PurchaseInfo under
                // "purchase_info", because this hard cast throws on null data or a missing key.
                val purchase = data?.get("purchase_info") as PurchaseInfo
                trackPurchaseEvent(type, impression, purchase)
            }
            else -> trackCommonEvents(type, listOf(impression))
        }
        sessionObserver.onSessionEvent()
    }

    /**
     * Any type passed here takes the campaign impression path, one event per impression.
     */
    fun track(type: EventType, impressions: List<CampaignImpression>) {
        trackCommonEvents(type, impressions)
        sessionObserver.onSessionEvent()
    }

    fun trackAdsEvent(type: EventType, impression: CampaignImpression, data: AdsImpressionData) {
        // Only the IronSource and AppLovin types build an event, each casting data to its own
        // model; any other type returns early without notifying the observer.
        val adsEvent = when (type) {
            EventType.IRON_SOURCE_ADS_IMPRESSION -> AdsImpressionEvent.create(impression, data as IronSourceImpressionData, subscriptionStatus.stringValue, inAppStatus.stringValue, levelState, sessionId)
            EventType.APPLOVIN_ADS_IMPRESSION -> AdsImpressionEvent.create(impression, data as ApplovinImpressionData, subscriptionStatus.stringValue, inAppStatus.stringValue, levelState, sessionId)
            else -> return
        }
        handleEvents(type, listOf(adsEvent))
        sessionObserver.onSessionEvent()
    }

    // Reports the end of a previous session that was left without going to background
    private fun checkFailedSession() {
        val failedSessionId = sessionObserver.sessionId
        val timeOpen = sessionObserver.sessionOpenTimestamp
        val timeClosed = sessionObserver.sessionLastActivityTimestamp
        Logger.log("checkFailedSession() session=$failedSessionId openTime=$timeOpen closeTime=$timeClosed")
        // The previous session is reported only when its id is present and both stored timestamps
        // are positive, so a session that never recorded activity is skipped.
        if (failedSessionId != null && timeOpen > 0 && timeClosed > 0) {
            val event = StartEndSessionEvent(failedSessionId, timeOpen.toFloatingMillis, timeClosed.toFloatingMillis)
            trackSessionEndEvent(event)
        }
    }

    private fun runMigrations() {
        // The flag is set only after migrate() returns, so if migrate() throws, the migration is
        // tried again on the next construction.
        if (!generalPrefs.hasMigratedEventsStorage) {
            migration.migrate()
            generalPrefs.hasMigratedEventsStorage = true
        }
    }

    private fun onSessionStart() {
        // Events tracked from now on carry this id until the next session start. The observer
        // learns of the id only after the launch event has been queued.
        sessionId = UUID.randomUUID().toString()
        trackAppLaunch()
        sessionObserver.onSessionStarted(sessionId)
    }

    private fun trackAppLaunch() {
        val event = SimpleAnalyticsEvent(subscriptionStatus.stringValue, inAppStatus.stringValue)
        handleEvents(EventType.APP_LAUNCH, listOf(event))
    }

    private fun trackCommonEvents(type: EventType, impressions: List<CampaignImpression>) {
        val events = mutableListOf<CampaignImpressionEvent>()
        impressions.forEach { impression ->
            events.add(
                CampaignImpressionEvent.create(impression, subscriptionStatus.stringValue, inAppStatus.stringValue, levelState, sessionId)
            )
        }
        handleEvents(type, events)
    }

    private fun trackPurchaseEvent(type: EventType, impression: CampaignImpression, purchase: PurchaseInfo) {
        val event = ProductPurchaseEvent.create(impression, purchase, subscriptionStatus.stringValue, inAppStatus.stringValue, levelState, sessionId)
        handleEvents(type, listOf(event))
    }

    private fun trackImpressionFailEvent(impression: CampaignImpression, reason: String) {
        val event = ImpressionFailEvent.create(impression, reason, subscriptionStatus.stringValue, inAppStatus.stringValue, levelState)
        handleEvents(EventType.IMPRESSION_FAIL, listOf(event))
    }

    private fun trackSessionEndEvent(event: StartEndSessionEvent) {
        handleEvents(EventType.SESSION_START_END, listOf(event))
    }

    private fun createEventHandlers() {
        // The when has no else branch and covers every EventType, so adding an enum constant fails
        // to compile until it is mapped to an event class here.
        EventType.entries.forEach { eventType ->
            val handler = when (eventType) {
                EventType.TRANSACTION -> createHandler(TransactionEvent::class.java, eventType)
                EventType.APP_LAUNCH -> createHandler(SimpleAnalyticsEvent::class.java, eventType)
                EventType.SESSION_EVENT -> createHandler(CustomSessionEvent::class.java, eventType)
                EventType.SESSION_START_END -> createHandler(StartEndSessionEvent::class.java, eventType)
                EventType.TRACK_INSTALL -> createHandler(TrackInstallEvent::class.java, eventType)
                EventType.FIREBASE_MAPPING -> createHandler(FirebaseMappingEvent::class.java, eventType)
                EventType.MAILING_STATUS_MAPPING -> createHandler(MailingStatusMappingEvent::class.java, eventType)
                EventType.IMPRESSION,
                EventType.CLICK,
                EventType.ADS_CLICK -> createHandler(CampaignImpressionEvent::class.java, eventType)
                EventType.IMPRESSION_FAIL -> createHandler(ImpressionFailEvent::class.java, eventType)
                EventType.APPLOVIN_ADS_IMPRESSION,
                EventType.IRON_SOURCE_ADS_IMPRESSION -> createHandler(AdsImpressionEvent::class.java, eventType)
                EventType.IN_APP,
                EventType.TRIAL_ACTIVATION,
                EventType.PAID_SUBSCRIPTION_ACTIVATION -> createHandler(ProductPurchaseEvent::class.java, eventType)
            }
            eventHandlers[eventType] = handler
        }
    }

    /**
     * The class given here must match the event type that handleEvents later routes to this
     * handler.
     */
    private fun <T : EventModel> createHandler(classOf: Class<T>, eventType: EventType) : EventHandler<T> {
        return EventHandler(classOf, context, client, authManager, eventType)
    }

    @Suppress("UNCHECKED_CAST")
    private fun handleEvents(eventType: EventType, events: List<EventModel>) {
        // The unchecked cast checks only that this is an EventHandler, not its event class. If the
        // map has no entry for the type, the events are dropped without an error.
        val handler = eventHandlers[eventType] as? EventHandler<EventModel>
        handler?.handleEvents(events)
    }
}

/**
 * True only for IMPRESSION, so every other type leaves child campaigns untracked.
 */
internal val EventType.shouldTrackChildCampaigns : Boolean
    get() = this == EventType.IMPRESSION
