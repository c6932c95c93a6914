/*
 * Stores integer counters in a preferences file, "counter.prefs" by default, under keys that
 * combine an event with a counter name. Missing counters read as 0. Subclasses can change the key
 * layout by overriding counterKey.
 */
package com.talvotix.sdk.counter

import android.content.Context
import com.talvotix.sdk.core.prefs.BasePrefsStorage

internal open class CounterStorage(
    context: Context,
    fileName: String = PREFS_NAME
) : BasePrefsStorage(context, fileName) {

    companion object {
        private const val PREFS_NAME = "counter.prefs"
        private const val DEFAULT_COUNTER_VALUE = 0
    }

    fun getCounter(event: String, counter: String): Int {
        return prefs.getInt(counterKey(event, counter), DEFAULT_COUNTER_VALUE)
    }

    fun setCounter(event: String, counter: String, value: Int) {
        setCounter(counterKey(event, counter), value)
    }

    fun reset(event: String, counter: String) {
        prefs.edit().remove(counterKey(event, counter)).apply()
    }

    // Removes every stored key that contains the counter name
    fun resetAll(counter: String) {
        // Collects all removals in one editor and commits them with a single apply; the outer
        // apply is the scope function and the trailing one belongs to the editor. Matching is by
        // substring, so any event name containing the counter text is removed too.
        prefs.edit().apply {
            prefs.all.forEach {
                if (it.key.contains(counter)) {
                    remove(it.key)
                }
            }
        }.apply()
    }

    private fun setCounter(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    /**
     * The default layout is event then counter, for example "open.global_events".
     */
    protected open fun counterKey(event: String, counter: String) = "$event.$counter"
}
