/*
 * Converts an SDK promo campaign into the plugin model, pairing a destination built by
 * GDFPromoDestination.from with a screen built from the creative.
 */
package com.talvotix.android.plugin.model.campaigns

import com.talvotix.android.plugin.model.GDFCampaignType
import com.talvotix.sdk.model.PromoCampaign

/**
 * Here type comes first in the constructor, the same order in which GDFCampaign receives it.
 */
class GDFPromoCampaign(
    type: GDFCampaignType,
    name: String,
    val destination: GDFPromoDestination,
    val screen: GDFCampaignScreen
) : GDFCampaign(
    type, name
) {
    companion object {
        fun from(campaign: PromoCampaign): GDFPromoCampaign {
            return GDFPromoCampaign(
                type = GDFCampaignType.from(campaign.type),
                name = campaign.name,
                destination = GDFPromoDestination.from(campaign.destination),
                screen = GDFCampaignScreen.from(campaign.creative)
            )
        }
    }
}
