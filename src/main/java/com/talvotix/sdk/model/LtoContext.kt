package com.talvotix.sdk.model

/**
 * LTO settings of a campaign: activation triggers, spots, badge, and timing in milliseconds.
 */
data class LtoContext internal constructor(
    val tag: LtoTag?,
    internal val badge: BadgeCreativeInfo?,
    val triggers: List<Trigger>,
    val spots: List<Spot>,
    val isCached: Boolean?,
    val delay: Long?,
    val duration: Long?,
    val finishAt: Long?,
    val dailyActivationLimit: Int?,
    val activationLimit: Int?,
    val impressionLimitPerActivation: Int?,
    val stopOfferOnPurchase: Boolean?,
    val shouldStopRewardOfferAfterWatch: Boolean?,
    val stopRewardOfferAfterWatchLimit: Int?
)
