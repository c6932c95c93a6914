/*
 * Counts activations per event in the GLOBAL, SESSION, DAILY and PERIOD scopes and stores them in
 * LtoPrefsStorage, so keys look like "sessionCounter.event". keyCampaignWithTrigger joins a
 * campaign and a trigger with a dash, for example "a-b".
 */
package com.talvotix.sdk.counter

import com.talvotix.sdk.core.lto.LtoPrefsStorage

internal class ActivationCounter(storage: LtoPrefsStorage) : Counter<ActivationCounterType>(storage) {

    override fun incrementAll(event: String) {
        ActivationCounterType.entries.forEach { counterType ->
            increment(counterType, event)
        }
    }

    override fun decrementAll(event: String) {
        ActivationCounterType.entries.forEach { counterType ->
            decrement(counterType, event)
        }
    }
}

internal fun keyCampaignWithTrigger(campaignName: String, triggerName: String) =
    "$campaignName-$triggerName"
