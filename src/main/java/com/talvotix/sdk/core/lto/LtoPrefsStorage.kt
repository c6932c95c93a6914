/*
 * Keeps timestamps and per-activation counts for each named LTO in the "lto.prefs" preferences
 * file, on top of CounterStorage. Each value sits under a key made of a prefix and the name, so
 * "completeTime.summer" holds the completion time for "summer". Unset times and counts read as 0.
 * resetCountersPerActivation clears both per-activation counts and leaves the timestamps in place.
 */
package com.talvotix.sdk.core.lto

import android.content.Context
import com.talvotix.sdk.counter.CounterStorage

internal class LtoPrefsStorage(context: Context) : CounterStorage(context, PREFS_NAME) {

    companion object {
        private const val PREFS_NAME = "lto.prefs"

        private fun completeTimeKey(name: String) = "completeTime.$name"
        private fun activationTimeKey(name: String) = "activateTime.$name"
        private fun impressionsKey(name: String) = "impressions.$name"
        private fun rewardsGrantKey(name: String) = "rewards.$name"
    }

    fun getLastCompletionTime(name: String): Long {
        return getLongValue(completeTimeKey(name))
    }

    fun setLastCompletionTime(name: String, millis: Long) {
        setLongValue(completeTimeKey(name), millis)
    }

    fun getLastActivationTime(name: String): Long {
        return getLongValue(activationTimeKey(name))
    }

    fun setLastActivationTime(name: String, millis: Long) {
        setLongValue(activationTimeKey(name), millis)
    }

    fun getImpressionsPerActivation(name: String): Int {
        return getIntValue(impressionsKey(name))
    }

    fun incrementImpressionsPerActivation(name: String) {
        incrementIntValue(impressionsKey(name))
    }

    private fun resetImpressionsPerActivation(name: String) {
        resetValue(impressionsKey(name))
    }

    fun getRewardGrantsPerActivation(name: String): Int {
        return getIntValue(rewardsGrantKey(name))
    }

    fun incrementRewardGrantsPerActivation(name: String) {
        incrementIntValue(rewardsGrantKey(name))
    }

    private fun resetRewardGrantsPerActivation(name: String) {
        resetValue(rewardsGrantKey(name))
    }

    fun resetCountersPerActivation(name: String) {
        resetImpressionsPerActivation(name)
        resetRewardGrantsPerActivation(name)
    }

    /**
     * Puts the counter before the event, unlike the base layout. Counter "counter" and event "x"
     * give "counter.x", which follows the prefix style of the keys above.
     */
    override fun counterKey(event: String, counter: String): String = "$counter.$event"
}
