/*
 * Carries only the two status strings and a creation timestamp, for events that need nothing more.
 */
package com.talvotix.sdk.analytics.events

import com.google.gson.annotations.SerializedName
import com.talvotix.sdk.utils.extensions.getCurrentTimeIntervalMillis

data class SimpleAnalyticsEvent(
    @SerializedName("subscription_status") val subscriptionStatus: String,
    @SerializedName("in_app_status") val inAppStatus: String,
    @SerializedName("timestamp") val timestamp: Double = getCurrentTimeIntervalMillis()
) : EventModel
