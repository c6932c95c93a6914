@file:JvmName("EventHandlerKt")

package com.talvotix.sdk.analytics

/**
 * Impression-like and session events are batched by 10; all others send one at a time.
 */
internal fun EventType.getGroupSize(): Int {
    return when (this) {
        EventType.IMPRESSION,
        EventType.IRON_SOURCE_ADS_IMPRESSION,
        EventType.APPLOVIN_ADS_IMPRESSION,
        EventType.SESSION_EVENT -> 10

        else -> 1
    }
}

/**
 * Null means no periodic timer, so such types sync only on new events, start, foreground batch
 * triggers or background.
 */
internal fun EventType.getSyncInterval(): Int? {
    return when (this) {
        EventType.IMPRESSION -> 10
        EventType.IRON_SOURCE_ADS_IMPRESSION,
        EventType.APPLOVIN_ADS_IMPRESSION,
        EventType.SESSION_EVENT -> 60
        else -> null
    }
}
