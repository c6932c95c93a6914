/*
 * Holds stored analytics events in eleven buckets, one per event class, each mapping a string key
 * to a list of events of that class. Concurrent maps and copy-on-write lists let separate threads
 * add and read entries, and Gson writes each bucket under its SerializedName key.
 */
package com.talvotix.sdk.analytics.events

import com.google.gson.annotations.SerializedName
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Defaults give each instance its own empty maps. Some JSON keys differ from the property names:
 * for example, purchaseEvents is read from inAppEvents and firebaseMappingEvents from
 * firebaseEvents.
 */
class EventsMap(
    @SerializedName("simpleEvents")
    val simpleEvents: ConcurrentHashMap<String, CopyOnWriteArrayList<SimpleAnalyticsEvent>> = ConcurrentHashMap(),
    @SerializedName("campaignImpressions")
    val campaignImpressions: ConcurrentHashMap<String, CopyOnWriteArrayList<CampaignImpressionEvent>> = ConcurrentHashMap(),
    @SerializedName("adsImpressions")
    val adsImpressions: ConcurrentHashMap<String, CopyOnWriteArrayList<AdsImpressionEvent>> = ConcurrentHashMap(),
    @SerializedName("failImpressions")
    val failImpressions: ConcurrentHashMap<String, CopyOnWriteArrayList<ImpressionFailEvent>> = ConcurrentHashMap(),
    @SerializedName("inAppEvents")
    val purchaseEvents: ConcurrentHashMap<String, CopyOnWriteArrayList<ProductPurchaseEvent>> = ConcurrentHashMap(),
    @SerializedName("sessionEvents")
    val sessionEvents: ConcurrentHashMap<String, CopyOnWriteArrayList<CustomSessionEvent>> = ConcurrentHashMap(),
    @SerializedName("startEndSessionEvents")
    val startEndSessionEvents: ConcurrentHashMap<String, CopyOnWriteArrayList<StartEndSessionEvent>> = ConcurrentHashMap(),
    @SerializedName("trackInstallEvents")
    val trackInstallEvents: ConcurrentHashMap<String, CopyOnWriteArrayList<TrackInstallEvent>> = ConcurrentHashMap(),
    @SerializedName("transactionEvents")
    val transactionEvents: ConcurrentHashMap<String, CopyOnWriteArrayList<TransactionEvent>> = ConcurrentHashMap(),
    @SerializedName("firebaseEvents")
    val firebaseMappingEvents: ConcurrentHashMap<String, CopyOnWriteArrayList<FirebaseMappingEvent>> = ConcurrentHashMap(),
    @SerializedName("mailingStatusEvents")
    val mailingStatusEvents: ConcurrentHashMap<String, CopyOnWriteArrayList<MailingStatusMappingEvent>> = ConcurrentHashMap()
) {

    // Returns a snapshot of the events stored under the key in the first map that contains it
    fun eventsByModel(model: String): List<EventModel>? {
        // Maps are checked in declaration order, so a key present in several maps returns only the
        // earliest one's list. For example, a key in both simpleEvents and sessionEvents yields
        // the simple events. An unknown key gives null, not an empty list.
        return when {
            // containsKey and the lookup are two separate reads. If another thread removes the key
            // between them, this branch yields null and later maps are not checked. ArrayList(it)
            // copies the list, so later additions don't show up and callers can't change the
            // stored list.
            simpleEvents.containsKey(model) -> simpleEvents[model]?.let { ArrayList(it) }
            campaignImpressions.containsKey(model) -> campaignImpressions[model]?.let { ArrayList(it) }
            adsImpressions.containsKey(model) -> adsImpressions[model]?.let { ArrayList(it) }
            failImpressions.containsKey(model) -> failImpressions[model]?.let { ArrayList(it) }
            purchaseEvents.containsKey(model) -> purchaseEvents[model]?.let { ArrayList(it) }
            sessionEvents.containsKey(model) -> sessionEvents[model]?.let { ArrayList(it) }
            startEndSessionEvents.containsKey(model) -> startEndSessionEvents[model]?.let { ArrayList(it) }
            trackInstallEvents.containsKey(model) -> trackInstallEvents[model]?.let { ArrayList(it) }
            transactionEvents.containsKey(model) -> transactionEvents[model]?.let { ArrayList(it) }
            firebaseMappingEvents.containsKey(model) -> firebaseMappingEvents[model]?.let { ArrayList(it) }
            mailingStatusEvents.containsKey(model) -> mailingStatusEvents[model]?.let { ArrayList(it) }
            else -> null
        }
    }
}
