/*
 * Counts clicks per event. incrementAll and decrementAll move the global, version and session
 * counters together, and decrementing never takes a value below zero.
 */
package com.talvotix.sdk.counter

internal class ClickCounter(storage: CounterStorage) : Counter<ClickCounterType>(storage) {

    override fun incrementAll(event: String) {
        ClickCounterType.entries.forEach { counterType ->
            increment(counterType, event)
        }
    }

    override fun decrementAll(event: String) {
        ClickCounterType.entries.forEach { counterType ->
            decrement(counterType, event)
        }
    }
}
