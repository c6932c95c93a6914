/*
 * Translates campaign types both ways between plugin integer codes and the SDK's CampaignType.
 * Integer codes resolve through from(Int), SDK values through from(CampaignType), and mapType goes
 * back to the SDK. Anything unrecognised becomes Unknown, which maps to UNSUPPORTED.
 */
package com.talvotix.android.plugin.model

import com.talvotix.sdk.model.CampaignType

/**
 * The value field is the integer code that from(Int) matches against.
 */
enum class GDFCampaignType(val value: Int) {
    Subscription(0),
    /**
     * The codes are not contiguous: no entry uses 1, so from(1) yields Unknown.
     */
    Interstitial(2),
    RateReview(3),
    External(4),
    CrossPromo(5),
    Notification(6),
    RewardedVideo(7),
    Banner(8),
    InApp(9),
    LtoInApp(10),
    LtoSubscription(11),
    LtoExternal(12),
    LtoCrossPromo(13),
    LtoRewardedVideo(14),
    Bonus(15),
    LtoBonus(16),
    Mixed(17),
    LtoMixed(18),
    /**
     * Unknown is the fallback for every failed lookup.
     */
    Unknown(-1);
    companion object {
        /**
         * This is a linear scan over the entries; for example, from(7) gives RewardedVideo and
         * from(99) gives Unknown instead of null.
         */
        fun from(value: Int) = values().firstOrNull { it.value == value } ?: Unknown
        /**
         * Any SDK type not listed falls through to else, so UNSUPPORTED comes back as Unknown.
         */
        fun from(type: CampaignType): GDFCampaignType = when (type) {
            CampaignType.SUBSCRIPTION -> Subscription
            CampaignType.LTO_SUBSCRIPTION -> LtoSubscription
            CampaignType.INTERSTITIAL -> Interstitial
            CampaignType.RATE_REVIEW -> RateReview
            CampaignType.EXTERNAL -> External
            CampaignType.LTO_EXTERNAL -> LtoExternal
            CampaignType.CROSS_PROMO -> CrossPromo
            CampaignType.LTO_CROSS_PROMO -> LtoCrossPromo
            CampaignType.REWARDED_VIDEO -> RewardedVideo
            CampaignType.LTO_REWARDED_VIDEO -> LtoRewardedVideo
            CampaignType.BANNER -> Banner
            CampaignType.INAPP -> InApp
            CampaignType.LTO_INAPP -> LtoInApp
            CampaignType.NOTIFICATION -> Notification
            CampaignType.BONUS -> Bonus
            CampaignType.LTO_BONUS -> LtoBonus
            CampaignType.MIXED -> Mixed
            CampaignType.LTO_MIXED -> LtoMixed
            else -> Unknown
        }
    }
}

/**
 * This when has no else, so a new GDFCampaignType entry will not compile until it is mapped here.
 * Unknown maps to UNSUPPORTED, and from(CampaignType) turns that back into Unknown.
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
    GDFCampaignType.Unknown -> CampaignType.UNSUPPORTED
}
