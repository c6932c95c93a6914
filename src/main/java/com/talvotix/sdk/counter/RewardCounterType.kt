/*
 * Three reward counter scopes, each mapping to the key fragment combined with an event name in
 * storage.
 */
package com.talvotix.sdk.counter

internal enum class RewardCounterType : CounterType {
    GLOBAL,
    SESSION,
    DAILY;

    override val key: String
        get() = when (this) {
            GLOBAL -> "global_rewards"
            SESSION -> "session_rewards"
            DAILY -> "daily_rewards"
        }
}
