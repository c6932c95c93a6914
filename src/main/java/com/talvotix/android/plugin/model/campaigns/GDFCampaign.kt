package com.talvotix.android.plugin.model.campaigns

import com.talvotix.android.plugin.model.GDFCampaignType
import com.talvotix.sdk.model.BannerCampaign
import com.talvotix.sdk.model.BonusCampaign
import com.talvotix.sdk.model.Campaign
import com.talvotix.sdk.model.InAppCampaign
import com.talvotix.sdk.model.InterstitialCampaign
import com.talvotix.sdk.model.MixedCampaign
import com.talvotix.sdk.model.NotificationCampaign
import com.talvotix.sdk.model.PromoCampaign
import com.talvotix.sdk.model.RewardedVideoCampaign
import com.talvotix.sdk.model.SubscriptionCampaign

/**
 * Base of every campaign crossing the bridge; type is the Int code of GDFCampaignType.
 */
open class GDFCampaign(
    type: GDFCampaignType,
    val name: String
) {
    /**
     * Only the Int code is kept, so the bridge sees a number rather than the enum.
     */
    val type: Int = type.value

    /**
     * The checks in from run top to bottom and the first match wins. A class extending one listed
     * above would take that earlier branch, so a subclass must be listed before its parent.
     */
    companion object {
        /**
         * Lto campaigns map through their base class; a campaign with no GDF class of its own, such
         * as rate review, gives only type and name.
         */
        fun from(campaign: Campaign): GDFCampaign = when (campaign) {
            is InterstitialCampaign -> GDFInterstitialCampaign.from(campaign)
            is SubscriptionCampaign -> GDFSubscriptionCampaign.from(campaign)
            is InAppCampaign -> GDFInAppCampaign.from(campaign)
            is PromoCampaign -> GDFPromoCampaign.from(campaign)
            is RewardedVideoCampaign -> GDFRewardedVideoCampaign.from(campaign)
            is NotificationCampaign -> GDFNotificationCampaign.from(campaign)
            is BannerCampaign -> GDFBannerCampaign.from(campaign)
            is BonusCampaign -> GDFBonusCampaign.from(campaign)
            is MixedCampaign -> GDFMixedCampaign.from(campaign)
            else -> GDFCampaign(GDFCampaignType.from(campaign.type), campaign.name)
        }
    }
}
