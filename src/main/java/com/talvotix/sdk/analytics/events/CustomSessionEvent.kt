/*
 * Models one custom analytics event tied to a session, serialized by Gson under the keys in its
 * SerializedName annotations. The companion factory flattens richer SDK state objects into the
 * plain string and integer fields stored here.
 */
package com.talvotix.sdk.analytics.events

import com.google.gson.annotations.SerializedName
import com.talvotix.sdk.analytics.model.LevelStateInfo
import com.talvotix.sdk.model.config.InAppStatus
import com.talvotix.sdk.model.config.SubscriptionState
import com.talvotix.sdk.utils.extensions.getCurrentTimeIntervalMillis

/**
 * Only eventName and sessionId are required. Timestamp is filled from getCurrentTimeIntervalMillis
 * when the instance is built, and data class copies keep that original time.
 */
data class CustomSessionEvent(
    @SerializedName("event_name") val eventName: String,
    @SerializedName("session_id") val sessionId: String,
    @SerializedName("custom_params") val params: Map<String, Any>? = null,
    @SerializedName("timestamp") val timestamp: Double = getCurrentTimeIntervalMillis(),
    @SerializedName("subscriptionStatus") val subscriptionStatus: String?,
    @SerializedName("inAppStatus") val inAppStatus: String?,
    @SerializedName("mode") val mode: String?,
    @SerializedName("maxLevel") val maxLevel: Int?,
    @SerializedName("level") val level: Int?,
    @SerializedName("sessionNumber") val sessionNumber: Int?
) : EventModel {

    companion object {
        /**
         * Passes no timestamp, so each event is stamped when create runs. Subscription and in-app
         * state become their stringValue, while mode, maxLevel and level are read directly from
         * levelState.
         */
        fun create(
            event: String,
            sessionId: String,
            subscription: SubscriptionState,
            inApp: InAppStatus,
            params: Map<String, Any>?,
            levelState: LevelStateInfo,
            sessionNumber: Int
        ): CustomSessionEvent =
            CustomSessionEvent(
                eventName = event,
                sessionId = sessionId,
                params = params,
                subscriptionStatus = subscription.stringValue,
                inAppStatus = inApp.stringValue,
                mode = levelState.mode,
                maxLevel = levelState.maxLevel,
                level = levelState.level,
                sessionNumber = sessionNumber
            )
    }
}
