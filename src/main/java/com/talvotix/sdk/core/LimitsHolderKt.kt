@file:JvmName("LimitsHolderKt")

package com.talvotix.sdk.core

import com.talvotix.sdk.model.CampaignType
import com.talvotix.sdk.model.ImpressionLimit
import com.talvotix.sdk.model.ImpressionPeriodLimit
import com.talvotix.sdk.model.Limits
import com.talvotix.sdk.model.TemporaryLimitsGroup

/**
 * BONUS and LTO_BONUS fall to the else branch and get null, so base limits never cap them, even
 * though temp groups can.
 */
internal fun Limits.campaignTypeLimits(type: CampaignType) : ImpressionLimit? {
    return when (type) {
        CampaignType.INTERSTITIAL -> interstitialLimits
        CampaignType.INAPP -> inAppLimits
        CampaignType.LTO_INAPP -> ltoInAppLimits
        CampaignType.SUBSCRIPTION -> subscriptionLimits
        CampaignType.LTO_SUBSCRIPTION -> ltoSubscriptionLimits
        CampaignType.CROSS_PROMO -> crossPromoLimits
        CampaignType.LTO_CROSS_PROMO -> ltoCrossPromoLimits
        CampaignType.NOTIFICATION -> notificationLimits
        CampaignType.EXTERNAL -> externalLimits
        CampaignType.LTO_EXTERNAL -> ltoExternalLimits
        CampaignType.RATE_REVIEW -> rateReviewLimits
        else -> null
    }
}

/**
 * This covers BONUS and LTO_BONUS as well as the types in campaignTypeLimits, and any other type
 * returns null.
 */
internal fun TemporaryLimitsGroup.campaignTypePeriodLimits(type: CampaignType) : ImpressionPeriodLimit? {
    return when (type) {
        CampaignType.INTERSTITIAL -> interstitialLimits
        CampaignType.INAPP -> inAppLimits
        CampaignType.LTO_INAPP -> ltoInAppLimits
        CampaignType.SUBSCRIPTION -> subscriptionLimits
        CampaignType.LTO_SUBSCRIPTION -> ltoSubscriptionLimits
        CampaignType.CROSS_PROMO -> crossPromoLimits
        CampaignType.LTO_CROSS_PROMO -> ltoCrossPromoLimits
        CampaignType.NOTIFICATION -> notificationLimits
        CampaignType.EXTERNAL -> externalLimits
        CampaignType.LTO_EXTERNAL -> ltoExternalLimits
        CampaignType.RATE_REVIEW -> rateReviewLimits
        CampaignType.BONUS -> bonusLimits
        CampaignType.LTO_BONUS -> ltoBonusLimits
        else -> null
    }
}
