/*
 * Converts SDK banner campaigns into the form handed to the engine.
 */
package com.talvotix.android.plugin.model.campaigns

import com.talvotix.android.plugin.model.GDFCampaignType
import com.talvotix.sdk.model.BannerCampaign

/**
 * Banner campaign; position is the ordinal of BannerPosition (0 top, 1 bottom).
 */
class GDFBannerCampaign(
    name: String,
    type: GDFCampaignType,
    val position: Int
) : GDFCampaign(
    type, name
) {
    companion object {
        /**
         * The BannerPosition enum is reduced to its ordinal, so reordering that enum changes the
         * number the engine receives.
         */
        internal fun from(campaign: BannerCampaign): GDFBannerCampaign {
            return GDFBannerCampaign(
                name = campaign.name,
                type = GDFCampaignType.from(campaign.type),
                position = campaign.position.ordinal
            )
        }
    }
}
