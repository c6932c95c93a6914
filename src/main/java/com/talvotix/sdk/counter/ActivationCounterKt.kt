@file:JvmName("ActivationCounterKt")

package com.talvotix.sdk.counter

/**
 * Example: campaign "a" with trigger "b" gives "a-b".
 */
internal fun keyCampaignWithTrigger(campaignName: String, triggerName: String) =
    "$campaignName-$triggerName"
