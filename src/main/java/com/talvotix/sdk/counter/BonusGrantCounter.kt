/*
 * Counts bonus grants per event. incrementAll and decrementAll update the global, session and
 * daily counters together, and decrements stop at zero.
 */
package com.talvotix.sdk.counter

internal class BonusGrantCounter(storage: CounterStorage) : Counter<BonusCounterType>(storage) {

    override fun incrementAll(event: String) {
        BonusCounterType.entries.forEach { counterType ->
            increment(counterType, event)
        }
    }

    override fun decrementAll(event: String) {
        BonusCounterType.entries.forEach { counterType ->
            decrement(counterType, event)
        }
    }
}
