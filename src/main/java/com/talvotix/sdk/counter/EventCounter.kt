/*
 * Counts occurrences per event name. incrementAll and decrementAll touch the global, version,
 * session and daily counters in one pass, and decrements stop at zero.
 */
package com.talvotix.sdk.counter

internal class EventCounter(storage: CounterStorage) : Counter<EventCounterType>(storage) {

    override fun incrementAll(event: String) {
        EventCounterType.entries.forEach { counterType ->
            increment(counterType, event)
        }
    }

    override fun decrementAll(event: String) {
        EventCounterType.entries.forEach { counterType ->
            decrement(counterType, event)
        }
    }
}
