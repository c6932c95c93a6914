/*
 * Holds an email address for analytics, stamped by default with getCurrentTimeIntervalMillis when
 * the object is built.
 */
package com.talvotix.sdk.analytics.events

import com.google.gson.annotations.SerializedName
import com.talvotix.sdk.utils.extensions.getCurrentTimeIntervalMillis

data class MailingStatusMappingEvent(
    @SerializedName("email") val email: String,
    @SerializedName("timestamp") val timestamp: Double = getCurrentTimeIntervalMillis()
) : EventModel
