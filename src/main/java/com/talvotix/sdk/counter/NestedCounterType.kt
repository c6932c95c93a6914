/*
 * Four nested campaign counter scopes, including one per activation; each key names the counter
 * part of a stored key.
 */
package com.talvotix.sdk.counter

internal enum class NestedCounterType : CounterType {
    GLOBAL,
    SESSION,
    DAILY,
    ACTIVATION;

    override val key: String
        get() = when (this) {
            GLOBAL -> "global_nested"
            SESSION -> "session_nested"
            DAILY -> "daily_nested"
            ACTIVATION -> "activation_nested"
        }
}
