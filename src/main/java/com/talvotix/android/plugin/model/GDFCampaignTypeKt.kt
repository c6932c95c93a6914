package com.talvotix.android.plugin.model

import com.talvotix.sdk.model.CampaignType

/**
 * Reverse of GDFCampaignType.from(CampaignType); the two mappings must stay paired so a type
 * survives a round trip.
 */
val GDFCampaignType.mapType get() = when (this) {
    GDFCampaignType.Subscription -> CampaignType.SUBSCRIPTION
    GDFCampaignType.Interstitial -> CampaignType.INTERSTITIAL
    GDFCampaignType.RateReview -> CampaignType.RATE_REVIEW
    GDFCampaignType.External -> CampaignType.EXTERNAL
    GDFCampaignType.CrossPromo -> CampaignType.CROSS_PROMO
    GDFCampaignType.RewardedVideo -> CampaignType.REWARDED_VIDEO
    GDFCampaignType.Banner -> CampaignType.BANNER
    GDFCampaignType.InApp -> CampaignType.INAPP
    GDFCampaignType.Notification -> CampaignType.NOTIFICATION
    GDFCampaignType.LtoInApp -> CampaignType.LTO_INAPP
    GDFCampaignType.LtoSubscription -> CampaignType.LTO_SUBSCRIPTION
    GDFCampaignType.LtoExternal -> CampaignType.LTO_EXTERNAL
    GDFCampaignType.LtoCrossPromo -> CampaignType.LTO_CROSS_PROMO
    GDFCampaignType.LtoRewardedVideo -> CampaignType.LTO_REWARDED_VIDEO
    GDFCampaignType.Bonus -> CampaignType.BONUS
    GDFCampaignType.LtoBonus -> CampaignType.LTO_BONUS
    GDFCampaignType.Mixed -> CampaignType.MIXED
    GDFCampaignType.LtoMixed -> CampaignType.LTO_MIXED
    // Unknown maps to UNSUPPORTED, so a round trip through from(CampaignType) also yields Unknown.
    GDFCampaignType.Unknown -> CampaignType.UNSUPPORTED
}
