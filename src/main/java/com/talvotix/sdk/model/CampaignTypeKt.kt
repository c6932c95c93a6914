@file:JvmName("CampaignTypeKt")

package com.talvotix.sdk.model

/**
 * Ad-driven types, including both mixed variants; LTO_MIXED and LTO_REWARDED_VIDEO count here
 * alongside their plain forms.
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
 * True exactly when nestedCampaignType yields a key, so the two must stay in sync.
 */
internal val CampaignType.supportNestedAdsCampaigns: Boolean
    get() = nestedCampaignType != null

/**
 * Plain and limited-time variants share one nested key, e.g. LTO_MIXED gives "nested_mixed".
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
 * A getter, so every access builds a new set; it currently matches the types with a nested
 * campaign type.
 */
internal val rewardCampaignTypes: Set<CampaignType>
    get() =
        setOf(
            CampaignType.REWARDED_VIDEO,
            CampaignType.LTO_REWARDED_VIDEO,
            CampaignType.MIXED,
            CampaignType.LTO_MIXED,
        )
