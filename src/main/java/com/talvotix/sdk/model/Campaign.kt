/*
 * Sealed base for every campaign kind, plus a factory that turns a parsed CampaignModel into the
 * matching subclass. createFrom switches on the model's type and hands the model to a per-type
 * extension builder. Subclasses supply type and info, and name reads through info. copyCampaign
 * lets callers rebuild a campaign with a replacement list of nested campaigns.
 */
package com.talvotix.sdk.model

import com.talvotix.sdk.utils.extensions.crossPromoCampaign
import com.talvotix.sdk.utils.extensions.getBannerCampaign
import com.talvotix.sdk.utils.extensions.getBonusCampaign
import com.talvotix.sdk.utils.extensions.getCampaignInfo
import com.talvotix.sdk.utils.extensions.getExternalCampaign
import com.talvotix.sdk.utils.extensions.getInAppCampaign
import com.talvotix.sdk.utils.extensions.getInterstitialCampaign
import com.talvotix.sdk.utils.extensions.getLtoBonusCampaign
import com.talvotix.sdk.utils.extensions.getLtoExternalCampaign
import com.talvotix.sdk.utils.extensions.getLtoInAppCampaign
import com.talvotix.sdk.utils.extensions.getLtoRewardedVideoCampaign
import com.talvotix.sdk.utils.extensions.getLtoSubscriptionCampaign
import com.talvotix.sdk.utils.extensions.getNotificationCampaign
import com.talvotix.sdk.utils.extensions.getRateReviewCampaign
import com.talvotix.sdk.utils.extensions.getRewardedVideoCampaign
import com.talvotix.sdk.utils.extensions.getSubscriptionCampaign
import com.talvotix.sdk.utils.extensions.ltoCrossPromoCampaign
import com.talvotix.sdk.utils.extensions.ltoMixedCampaign
import com.talvotix.sdk.utils.extensions.mixedCampaign

sealed class Campaign : ICampaign {
    override abstract val type: CampaignType
    val name get() = info.name

    /**
     * Marked transient, so the JVM field is skipped by serializers such as Gson. Subclasses that
     * carry nested campaigns override it; the base value is null.
     */
    @Transient
    internal open val nestedCampaigns: List<NestedCampaign>? = null

    /**
     * The default is null. With null, BonusCampaign keeps its current nested list, and
     * BannerCampaign ignores the argument.
     */
    internal abstract fun copyCampaign(newNestedCampaigns: MutableList<NestedCampaign>? = null): Campaign

    companion object {
        /**
         * Only the cross-promo and mixed builders, including their LTO forms, take userId. A null
         * type and UNSUPPORTED both produce an UnsupportedCampaign whose type is UNSUPPORTED.
         */
        internal fun createFrom(model: CampaignModel, userId: String): Campaign = when (model.type) {
            CampaignType.RATE_REVIEW -> model.getRateReviewCampaign()
            CampaignType.NOTIFICATION -> model.getNotificationCampaign()
            CampaignType.SUBSCRIPTION -> model.getSubscriptionCampaign()
            CampaignType.INTERSTITIAL -> model.getInterstitialCampaign()
            CampaignType.BANNER -> model.getBannerCampaign()
            CampaignType.REWARDED_VIDEO -> model.getRewardedVideoCampaign()
            CampaignType.CROSS_PROMO -> model.crossPromoCampaign(userId)
            CampaignType.INAPP -> model.getInAppCampaign()
            CampaignType.EXTERNAL -> model.getExternalCampaign()
            CampaignType.BONUS -> model.getBonusCampaign()
            CampaignType.MIXED -> model.mixedCampaign(userId)
            CampaignType.LTO_INAPP -> model.getLtoInAppCampaign()
            CampaignType.LTO_SUBSCRIPTION -> model.getLtoSubscriptionCampaign()
            CampaignType.LTO_EXTERNAL -> model.getLtoExternalCampaign()
            CampaignType.LTO_MIXED -> model.ltoMixedCampaign(userId)
            CampaignType.LTO_CROSS_PROMO -> model.ltoCrossPromoCampaign(userId)
            CampaignType.LTO_REWARDED_VIDEO -> model.getLtoRewardedVideoCampaign()
            CampaignType.LTO_BONUS -> model.getLtoBonusCampaign()
            CampaignType.UNSUPPORTED, null -> UnsupportedCampaign(CampaignType.UNSUPPORTED, model.getCampaignInfo())
        }
    }
}
