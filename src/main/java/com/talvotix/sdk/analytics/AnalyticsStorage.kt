/*
 * Reads one EventsMap from a FileStorage named "analytics" and "analytics_events", and creates a
 * new EventsMap when loadObject returns null.
 */
package com.talvotix.sdk.analytics

import android.content.Context
import com.talvotix.sdk.analytics.events.EventsMap
import com.talvotix.sdk.utils.FileStorage

@Suppress("DEPRECATION")
internal class AnalyticsStorage(context: Context) :
    FileStorage(context, "analytics", "analytics_events") {

    fun loadUnsentEvent(): EventsMap = loadObject(EventsMap::class.java) ?: EventsMap()

}
