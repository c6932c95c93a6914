/*
 * Keeps the events of one EventType in a FileStorage named by "analytics" and the type's key, and
 * reads them back as a list of the given class.
 */
package com.talvotix.sdk.analytics

import android.content.Context
import com.talvotix.sdk.analytics.events.EventModel
import com.talvotix.sdk.utils.FileStorage

@Suppress("DEPRECATION")
internal class AnalyticsEventStorage<T : EventModel>(
    context: Context,
    type: EventType
) : FileStorage(
    context,
    "analytics",
    type.key
) {

    fun loadEvents(clazz: Class<T>): List<T> = loadList<T>(clazz)

}
