package com.talvotix.android.plugin.model

/**
 * Delays are in seconds, 0 when unset; a null sessionLimit sets no cap. limits holds each campaign
 * type's impression limits as a JSON object keyed by the GDFCampaignType code.
 */
data class GDFLimits(
    val globalDelay: Double,
    val interstitialDelay: Double,
    val rewardedDelay: Double,
    val sessionLimit: Int?,
    val limits: String
)
