/*
 * Lists the installed apps as a set, so duplicates collapse, plus a creation timestamp.
 */
package com.talvotix.sdk.analytics.events

import com.google.gson.annotations.SerializedName
import com.talvotix.sdk.utils.extensions.getCurrentTimeIntervalMillis

data class TrackInstallEvent(
    @SerializedName("installed_apps") val apps: Set<String>,
    @SerializedName("timestamp") val timestamp: Double = getCurrentTimeIntervalMillis()
) : EventModel
