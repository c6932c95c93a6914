/*
 * Converts an SDK in-app campaign. The type and creative each pass through their plugin from
 * functions, and each product is mapped before the whole list becomes one string.
 */
package com.talvotix.android.plugin.model.campaigns

import com.talvotix.android.plugin.getJsonString
import com.talvotix.android.plugin.model.GDFCampaignType
import com.talvotix.sdk.model.InAppCampaign

/**
 * Passes type and name to GDFCampaign in the reverse order of its own parameters.
 */
class GDFInAppCampaign(
    name: String,
    type: GDFCampaignType,
    val screen: GDFCampaignScreen,
    val products: String
) : GDFCampaign(
    type, name
) {
    companion object {
        fun from(campaign: InAppCampaign): GDFInAppCampaign {
            return GDFInAppCampaign(
                name = campaign.name,
                type = GDFCampaignType.from(campaign.type),
                screen = GDFCampaignScreen.from(campaign.creative),
                products = campaign.products.map { GDFCampaignProduct.from(it) }.getJsonString()
            )
        }
    }
}
