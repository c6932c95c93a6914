package com.talvotix.android.plugin.model

import com.talvotix.android.plugin.getJsonString
import com.talvotix.sdk.model.internal.FullLimitsModel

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

/**
 * Keys are remapped to the GDFCampaignType code as a string, for example a type with value 3
 * becomes "3". Two keys mapping to the same code keep one entry.
 */
val FullLimitsModel.mapToGDFLimits get() = GDFLimits(
    globalDelay = globalDelay ?: 0.0,
    interstitialDelay = interstitialDelay ?: 0.0,
    rewardedDelay = rewardedDelay ?: 0.0,
    sessionLimit = sessionLimit,
    limits = limits.mapKeys { GDFCampaignType.from(it.key).value.toString() }.getJsonString()
)
