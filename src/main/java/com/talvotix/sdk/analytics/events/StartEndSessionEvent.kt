/*
 * Pairs a session id with its open and close timestamps. The separate timestamp field records when
 * this object was built.
 */
package com.talvotix.sdk.analytics.events

import com.google.gson.annotations.SerializedName
import com.talvotix.sdk.utils.extensions.getCurrentTimeIntervalMillis

data class StartEndSessionEvent(
    @SerializedName("session_id") val sessionId: String,
    @SerializedName("open_timestamp") val openTimestamp: Double,
    @SerializedName("close_timestamp") val closeTimestamp: Double,
    @SerializedName("timestamp") val timestamp: Double = getCurrentTimeIntervalMillis()
) : EventModel
