/*
 * Holds the most recently loaded Limits in memory and merges them with the temporary limit groups
 * that are active right now, producing one FullImpressionLimitsModel per campaign type plus the
 * merged delays. initLimits stores the raw limits and pushes the session interval to
 * SessionStateOwner. Before initLimits, or after resetLimits, getActiveLimits still returns a
 * model, but with null values and empty temp lists. A temporary group counts as active when a
 * timestamp stored in GeneralStorage for any of its products, plus the group's period, is still in
 * the future.
 */
package com.talvotix.sdk.core

import com.talvotix.sdk.model.CampaignType
import com.talvotix.sdk.model.ImpressionLimit
import com.talvotix.sdk.model.ImpressionPeriodLimit
import com.talvotix.sdk.model.Limits
import com.talvotix.sdk.model.TemporaryLimitsGroup
import com.talvotix.sdk.model.internal.FullImpressionLimitsModel
import com.talvotix.sdk.model.internal.FullLimitsModel
import com.talvotix.sdk.model.internal.TempPeriodLimitsModel
import com.talvotix.sdk.model.toMillis
import com.talvotix.sdk.session.SessionStateOwner
import java.util.concurrent.TimeUnit

internal class LimitsHolder(private val storage: GeneralStorage) {

    /**
     * Null until initLimits and again after resetLimits; every reader treats null as having no
     * limits.
     */
    private var currentRawLimits: Limits? = null

    fun initLimits(limits: Limits) {
        currentRawLimits = limits
        // If sessionsInterval or its millisecond value is null, the session interval in
        // SessionStateOwner is left unchanged.
        limits.sessionsInterval?.toDouble()?.toMillis?.let { SessionStateOwner.updateSessionInterval(it) }
    }

    fun getRawLimits(): Limits? {
        return currentRawLimits
    }

    fun hasLimits(): Boolean {
        return currentRawLimits != null
    }

    fun resetLimits() {
        currentRawLimits = null
    }

    fun getActiveLimits(): FullLimitsModel {
        val activeTempLimits = getActiveTempLimits()

        // maxOfOrNull gives null when no group is active; a group without this interval counts as
        // 0.0.
        val tempGlobalDelay = activeTempLimits
            .maxOfOrNull { it.globalIntervalSeconds ?: 0.0 }

        val tempInterstitialDelay = activeTempLimits
            .maxOfOrNull { it.interstitialIntervalSeconds ?: 0.0 }

        val tempRewardedDelay = activeTempLimits
            .maxOfOrNull { it.rewardedInterstitialIntervalSeconds ?: 0.0 }

        val campaignTypeLimitsMap = CampaignType.entries.associateWith { type ->
            val generalLimits = currentRawLimits?.let { limits ->
                limits.campaignTypeLimits(type)
            }
            // Only groups that define a count for this type contribute, each tagged with its group
            // id.
            val fullTempLimits = activeTempLimits
                .mapNotNull { tempGroup ->
                    tempGroup.campaignTypePeriodLimits(type)?.count?.let { count ->
                        TempPeriodLimitsModel(tempGroup.groupId, count)
                    }
                }

            FullImpressionLimitsModel(
                globalLimit = generalLimits?.globalLimit,
                sessionLimit = generalLimits?.sessionLimit,
                dailyLimit = generalLimits?.dailyLimit,
                limitForPeriod = generalLimits?.periodLimit,
                period = generalLimits?.periodInMinutes,
                tempLimits = fullTempLimits
            )
        }

        // Each delay is the larger of the base value and the temp maximum; for example, base 30
        // with active groups of 60 and null gives max(30, 60) = 60, and no base with no active
        // groups gives null.
        return FullLimitsModel(
            globalDelay = listOfNotNull(currentRawLimits?.globalIntervalSeconds, tempGlobalDelay).maxOrNull(),
            interstitialDelay = listOfNotNull(currentRawLimits?.interstitialIntervalSeconds, tempInterstitialDelay).maxOrNull(),
            rewardedDelay = listOfNotNull(currentRawLimits?.rewardedInterstitialIntervalSeconds, tempRewardedDelay).maxOrNull(),
            sessionLimit = currentRawLimits?.impressionsPerSession,
            limits = campaignTypeLimitsMap
        )
    }

    fun getAllTempLimitsForProduct(productId: String): List<TemporaryLimitsGroup> {
        // Matches on product membership only, whether or not the group is currently active.
        return currentRawLimits?.tempLimits?.filter { productId in it.includedProducts } ?: emptyList()
    }

    fun getActiveTempLimits(): List<TemporaryLimitsGroup> {
        val productsByDate = storage.getProductsByDate()
        return currentRawLimits?.tempLimits?.filter { group ->
            val iterationPeriod = group.periodOfLimitsInMinutes?.let { TimeUnit.MINUTES.toMillis(it.toLong()) } ?: 0L

            group.includedProducts.any { product ->
                val lastImpressionTime = productsByDate[product]
                lastImpressionTime != null && (lastImpressionTime + iterationPeriod) > System.currentTimeMillis()
            }
        } ?: listOf()
    }
}

/**
 * BONUS and LTO_BONUS are not listed here and fall to else, so their base limits are always null.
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
 * Any type without a branch yields null, which getActiveLimits skips when it builds the temp
 * limits.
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
