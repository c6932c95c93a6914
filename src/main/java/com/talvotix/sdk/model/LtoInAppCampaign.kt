/*
 * An in-app campaign that LtoCampaignManager can activate as a timed offer.
 */
package com.talvotix.sdk.model

import com.talvotix.sdk.model.internal.Creative

/**
 * An in-app campaign with LTO timer and badge settings.
 */
class LtoInAppCampaign(
    type: CampaignType,
    info: CampaignInfo,
    creative: Creative,
    nestedCampaigns: MutableList<NestedCampaign>,
    override val ltoContext: LtoContext
) : InAppCampaign(type, info, creative, nestedCampaigns),
    ILtoCampaign {

    /**
     * The offer name is the campaign name, so the manager's checks by offer name and its writes by
     * campaign name use one key.
     */
    override fun getOfferName(): String = name

    /**
     * Overridden so that a copy stays an LtoInAppCampaign with its ltoContext and does not become
     * a plain InAppCampaign.
     */
    override fun copyCampaign(newNestedCampaigns: MutableList<NestedCampaign>?) = LtoInAppCampaign(
        type = type,
        info = info,
        creative = creative,
        nestedCampaigns = (newNestedCampaigns ?: nestedCampaigns),
        ltoContext = ltoContext
    )
}
