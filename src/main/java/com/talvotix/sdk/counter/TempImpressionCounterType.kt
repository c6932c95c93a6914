/*
 * Declares the one temporary impression counter, PERIOD, and its storage key.
 */
package com.talvotix.sdk.counter

internal enum class TempImpressionCounterType : CounterType {
    PERIOD;

    override val key: String
        get() = when (this) {
            PERIOD -> "period_impressions"
        }
}
