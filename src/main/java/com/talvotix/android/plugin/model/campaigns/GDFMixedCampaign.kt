/*
 * Maps an SDK mixed campaign to the plugin model. The creative becomes a GDFCampaignScreen, and
 * every product is converted with GDFCampaignProduct.from before the resulting list is stored as a
 * single string.
 */
package com.talvotix.android.plugin.model.campaigns

import com.talvotix.android.plugin.getJsonString
import com.talvotix.android.plugin.model.GDFCampaignType
import com.talvotix.sdk.model.MixedCampaign

/**
 * GDFCampaign receives type first, then name.
 */
class GDFMixedCampaign(
    name: String,
    type: GDFCampaignType,
    val screen: GDFCampaignScreen,
    val products: String
) : GDFCampaign(
    type, name
) {
    companion object {
        fun from(campaign: MixedCampaign): GDFMixedCampaign {
            return GDFMixedCampaign(
                name = campaign.name,
                type = GDFCampaignType.from(campaign.type),
                screen = GDFCampaignScreen.from(campaign.creative),
                products = campaign.products.map { GDFCampaignProduct.from(it) }.getJsonString()
            )
        }
    }
}
