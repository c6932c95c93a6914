package com.talvotix.sdk.model.internal

import com.talvotix.sdk.model.CampaignType

/**
 * The limits in force now: context limits joined with the active temporary groups; delays are in
 * seconds.
 */
data class FullLimitsModel(
    val globalDelay: Double?,
    val interstitialDelay: Double?,
    val rewardedDelay: Double?,
    val sessionLimit: Int?,
    val limits: Map<CampaignType, FullImpressionLimitsModel>
)
