/*
 * Lists campaign kinds with their wire names and groups them by behaviour. Extension properties
 * mark which kinds are ad campaigns. They also map the rewarded-video and mixed kinds, plus their
 * limited-time variants, to a nested campaign type. Callers can branch on these groups instead of
 * listing the constants each time.
 */
package com.talvotix.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * rawValue repeats each constant's serialized name, so code can use the wire string without going
 * through Gson.
 */
enum class CampaignType(val rawValue: String) {
    @SerializedName("subscription")
    SUBSCRIPTION("subscription"),
    @SerializedName("interstitial")
    INTERSTITIAL("interstitial"),
    @SerializedName("rate_and_review_custom")
    RATE_REVIEW("rate_and_review_custom"),
    @SerializedName("banner")
    BANNER("banner"),
    @SerializedName("rewarded_video")
    REWARDED_VIDEO("rewarded_video"),
    @SerializedName("cross_promo")
    CROSS_PROMO("cross_promo"),
    @SerializedName("external")
    EXTERNAL("external"),
    @SerializedName("inapp")
    INAPP("inapp"),
    @SerializedName("limited_time_offer")
    LTO_INAPP("limited_time_offer"),
    @SerializedName("subscription_limited_time_offer")
    LTO_SUBSCRIPTION("subscription_limited_time_offer"),
    @SerializedName("external_limited_time_offer")
    LTO_EXTERNAL("external_limited_time_offer"),
    @SerializedName("cross_promo_limited_time_offer")
    LTO_CROSS_PROMO("cross_promo_limited_time_offer"),
    @SerializedName("rewarded_video_limited_time_offer")
    LTO_REWARDED_VIDEO("rewarded_video_limited_time_offer"),
    @SerializedName("notification")
    NOTIFICATION("notification"),
    @SerializedName("bonus_inapp")
    BONUS("bonus_inapp"),
    @SerializedName("bonus_limited_time_offer")
    LTO_BONUS("bonus_limited_time_offer"),
    @SerializedName("mixed")
    MIXED("mixed"),
    @SerializedName("mixed_limited_time_offer")
    LTO_MIXED("mixed_limited_time_offer"),
    /**
     * Only UNSUPPORTED has no serialized name, but it still has a rawValue of "unsupported".
     */
    UNSUPPORTED("unsupported"),
}

/**
 * True for six kinds: interstitial, banner and the rewarded-video and mixed kinds, including their
 * limited-time variants.
 */
internal val CampaignType.isAdsCampaign: Boolean
    get() = when (this) {
        CampaignType.INTERSTITIAL,
        CampaignType.BANNER,
        CampaignType.REWARDED_VIDEO,
        CampaignType.LTO_REWARDED_VIDEO,
        CampaignType.MIXED,
        CampaignType.LTO_MIXED,
        -> true

        else -> false
    }

/**
 * Derived from nestedCampaignType, so the two properties cannot disagree.
 */
internal val CampaignType.supportNestedAdsCampaigns: Boolean
    get() = nestedCampaignType != null

/**
 * Both rewarded-video kinds map to "nested_rewarded_video" and both mixed kinds map to
 * "nested_mixed". Every other kind, such as BANNER, maps to null.
 */
internal val CampaignType.nestedCampaignType: String?
    get() =
        when (this) {
            CampaignType.REWARDED_VIDEO,
            CampaignType.LTO_REWARDED_VIDEO,
            -> "nested_rewarded_video"

            CampaignType.MIXED,
            CampaignType.LTO_MIXED,
            -> "nested_mixed"

            else -> null
        }

/**
 * Holds the same four kinds that have a nested type. The getter builds a new set on each access.
 */
internal val rewardCampaignTypes: Set<CampaignType>
    get() =
        setOf(
            CampaignType.REWARDED_VIDEO,
            CampaignType.LTO_REWARDED_VIDEO,
            CampaignType.MIXED,
            CampaignType.LTO_MIXED,
        )
