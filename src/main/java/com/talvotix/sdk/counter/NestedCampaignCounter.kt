/*
 * Counts nested campaign runs per event. incrementAll and decrementAll change the global, session,
 * daily and activation counters together, and decrements stop at zero.
 */
package com.talvotix.sdk.counter

internal class NestedCampaignCounter(storage: CounterStorage) : Counter<NestedCounterType>(storage) {

    override fun incrementAll(event: String) {
        NestedCounterType.entries.forEach { counterType ->
            increment(counterType, event)
        }
    }

    override fun decrementAll(event: String) {
        NestedCounterType.entries.forEach { counterType ->
            decrement(counterType, event)
        }
    }
}
