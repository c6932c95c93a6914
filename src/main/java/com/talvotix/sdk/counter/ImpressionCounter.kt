/*
 * Counts impressions per event. incrementAll and decrementAll adjust the global, version, session
 * and daily impression counters together, and decrements never go below zero.
 */
package com.talvotix.sdk.counter

internal class ImpressionCounter(storage: CounterStorage) : Counter<ImpressionCounterType>(storage) {

    override fun incrementAll(event: String) {
        ImpressionCounterType.entries.forEach { counterType ->
            increment(counterType, event)
        }
    }

    override fun decrementAll(event: String) {
        ImpressionCounterType.entries.forEach { counterType ->
            decrement(counterType, event)
        }
    }
}
