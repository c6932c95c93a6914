/*
 * Records an app instance id as an analytics event, timestamped by getCurrentTimeIntervalMillis at
 * construction.
 */
package com.talvotix.sdk.analytics.events

import com.google.gson.annotations.SerializedName
import com.talvotix.sdk.utils.extensions.getCurrentTimeIntervalMillis

data class FirebaseMappingEvent(
    @SerializedName("app_instance_id") val appInstanceId: String,
    @SerializedName("timestamp") val timestamp: Double = getCurrentTimeIntervalMillis()
): EventModel
