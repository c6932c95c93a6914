/*
 * Keeps temporary impression counts for every TempImpressionCounterType entry, and can clear one
 * period limit's count across all campaign types.
 */
package com.talvotix.sdk.counter

import com.talvotix.sdk.model.CampaignType

internal class TempImpressionCounter(storage: CounterStorage) : Counter<TempImpressionCounterType>(storage) {

    override fun incrementAll(event: String) {
        TempImpressionCounterType.entries.forEach { increment(counter = it, event = event) }
    }

    override fun decrementAll(event: String) {
        TempImpressionCounterType.entries.forEach { decrement(counter = it, event = event) }
    }

    fun reset(counter: TempImpressionCounterType, limitId: Long) {
        // Resets the given counter once per CampaignType, each under that type's limit key, so one
        // call clears the limit for every campaign type.
        CampaignType.entries.forEach { reset(counter, event = keyCampaignTypePeriodLimit(campaignType = it, limitId = limitId)) }
    }
}

/**
 * The key is the campaign type's rawValue, a dash and the limit id, so limit 42 gives
 * "<rawValue>-42".
 */
internal fun keyCampaignTypePeriodLimit(campaignType: CampaignType, limitId: Long) = "${campaignType.rawValue}-${limitId}"
