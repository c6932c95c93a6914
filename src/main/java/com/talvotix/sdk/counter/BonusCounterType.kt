/*
 * Three bonus counter scopes, each mapping to the key fragment that Counter combines with the
 * event.
 */
package com.talvotix.sdk.counter

internal enum class BonusCounterType : CounterType {
    GLOBAL,
    SESSION,
    DAILY;

    override val key: String
        get() = when (this) {
            GLOBAL -> "global_bonuses"
            SESSION -> "session_bonuses"
            DAILY -> "daily_bonuses"
        }
}
