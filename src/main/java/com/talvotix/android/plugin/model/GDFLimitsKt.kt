package com.talvotix.android.plugin.model

import com.talvotix.android.plugin.getJsonString
import com.talvotix.sdk.model.internal.FullLimitsModel

fun FullLimitsModel.getMapToGDFLimits() = GDFLimits(
    globalDelay = globalDelay ?: 0.0,
    interstitialDelay = interstitialDelay ?: 0.0,
    rewardedDelay = rewardedDelay ?: 0.0,
    sessionLimit = sessionLimit,
    limits = limits.mapKeys { GDFCampaignType.from(it.key).value.toString() }.getJsonString()
)
