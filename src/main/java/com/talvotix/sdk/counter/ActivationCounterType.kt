/*
 * Four activation counter scopes; each key is the stored-key fragment that a Counter combines with
 * an event name.
 */
package com.talvotix.sdk.counter

internal enum class ActivationCounterType : CounterType {
    GLOBAL,
    SESSION,
    DAILY,
    PERIOD;

    override val key: String
        get() = when (this) {
            GLOBAL -> "counter"
            SESSION -> "sessionCounter"
            DAILY -> "dailyCounter"
            PERIOD -> "periodCounter"
        }
}
