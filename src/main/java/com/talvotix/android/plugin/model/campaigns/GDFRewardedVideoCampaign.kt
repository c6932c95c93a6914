/*
 * Converts an SDK rewarded video campaign to the plugin model. The name is copied, the type and
 * creative are converted, and each product is mapped through GDFCampaignProduct.from before the
 * list is written out as a string.
 */
package com.talvotix.android.plugin.model.campaigns

import com.talvotix.android.plugin.getJsonString
import com.talvotix.android.plugin.model.GDFCampaignType
import com.talvotix.sdk.model.RewardedVideoCampaign

class GDFRewardedVideoCampaign(
    name: String,
    type: GDFCampaignType,
    val screen: GDFCampaignScreen,
    val products: String
) : GDFCampaign(
    type, name
) {
    companion object {
        fun from(campaign: RewardedVideoCampaign): GDFRewardedVideoCampaign {
            return GDFRewardedVideoCampaign(
                name = campaign.name,
                type = GDFCampaignType.from(campaign.type),
                screen = GDFCampaignScreen.from(campaign.creative),
                products = campaign.products.map { GDFCampaignProduct.from(it) }.getJsonString()
            )
        }
    }
}
