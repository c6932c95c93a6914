/*
 * Converts SDK bonus campaigns into bridge form, flattening the creative through
 * GDFCampaignScreen.
 */
package com.talvotix.android.plugin.model.campaigns

import com.talvotix.android.plugin.getJsonString
import com.talvotix.android.plugin.model.GDFCampaignType
import com.talvotix.sdk.model.BonusCampaign

/**
 * Bonus campaign; a screen plus its bonus products serialized to one JSON string.
 */
class GDFBonusCampaign(
    name: String,
    type: GDFCampaignType,
    val screen: GDFCampaignScreen,
    val products: String
) : GDFCampaign(
    type, name
) {
    companion object {
        /**
         * Each product is first flattened by GDFCampaignProduct.from, and then the whole list
         * becomes one JSON string, so the engine parses the products itself.
         */
        internal fun from(campaign: BonusCampaign): GDFBonusCampaign {
            return GDFBonusCampaign(
                name = campaign.name,
                type = GDFCampaignType.from(campaign.type),
                screen = GDFCampaignScreen.from(campaign.creative),
                products = campaign.products.map { GDFCampaignProduct.from(it) }.getJsonString()
            )
        }
    }
}
