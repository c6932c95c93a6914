/*
 * A bonus campaign that LtoCampaignManager can activate as a timed offer.
 */
package com.talvotix.sdk.model

import com.talvotix.sdk.model.internal.Creative

/**
 * A bonus campaign with LTO timer and badge settings.
 */
internal class LtoBonusCampaign(
    type: CampaignType,
    info: CampaignInfo,
    creative: Creative,
    nestedCampaigns: List<NestedCampaign>,
    override val ltoContext: LtoContext
) : BonusCampaign(type, info, creative, nestedCampaigns),
    ILtoCampaign {

    /**
     * The offer name is the campaign name, so the counters and times the manager checks by offer
     * name match those that activate writes by campaign name.
     */
    override fun getOfferName(): String = name

    /**
     * Keeps ltoContext unchanged in the copy.
     */
    override fun copyCampaign(newNestedCampaigns: MutableList<NestedCampaign>?) =
        LtoBonusCampaign(type, info, creative, newNestedCampaigns ?: nestedCampaigns, ltoContext)
}
