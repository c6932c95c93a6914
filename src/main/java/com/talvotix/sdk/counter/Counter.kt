/*
 * Base for typed counters. Each method turns an enum entry into its key string and passes the work
 * to CounterStorage, so one event holds a separate value for each scope. Increments and decrements
 * read the current value through getValue and then write the new one. Subclasses define
 * incrementAll and decrementAll over their own enum.
 */
package com.talvotix.sdk.counter

import kotlin.math.max

internal abstract class Counter<T : CounterType>(protected val storage: CounterStorage) {

    fun increment(counter: T, event: String) {
        val value = getValue(event, counter)
        storage.setCounter(event, counter.key, value + 1)
    }

    fun decrement(counter: T, event: String) {
        val value = getValue(event, counter)
        // Clamps at zero, so decrementing 0 stores 0 rather than -1.
        storage.setCounter(event, counter.key, max(0, value - 1))
    }

    fun setValue(event: String, counter: T, value: Int) {
        storage.setCounter(event, counter.key, value)
    }

    fun getValue(event: String, counter: T): Int {
        return storage.getCounter(event, counter.key)
    }

    fun reset(counter: T, event: String) {
        storage.reset(event, counter.key)
    }

    fun resetAll(counter: T) {
        storage.resetAll(counter.key)
    }

    abstract fun incrementAll(event: String)
    abstract fun decrementAll(event: String)
}
