/*
 * Counts each event once for every RewardCounterType entry, passing each increment or decrement
 * through the Counter base and its storage.
 */
package com.talvotix.sdk.counter

internal class RewardGrantCounter(storage: CounterStorage) : Counter<RewardCounterType>(storage) {

    override fun incrementAll(event: String) {
        RewardCounterType.entries.forEach { increment(counter = it, event = event) }
    }

    override fun decrementAll(event: String) {
        RewardCounterType.entries.forEach { decrement(counter = it, event = event) }
    }
}
