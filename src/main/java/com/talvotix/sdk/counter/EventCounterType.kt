/*
 * Four event counter scopes; each key is combined with the event name, giving stored keys such as
 * "purchase.daily_events".
 */
package com.talvotix.sdk.counter

internal enum class EventCounterType : CounterType {
    GLOBAL,
    VERSION,
    SESSION,
    DAILY;

    override val key: String
        get() = when (this) {
            GLOBAL -> "global_events"
            VERSION -> "version_events"
            SESSION -> "session_events"
            DAILY -> "daily_events"
        }
}
