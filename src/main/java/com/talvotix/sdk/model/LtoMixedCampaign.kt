/*
 * Adds an LTO context to a mixed campaign. Each copy carries over the type, info, creative and
 * context, so the copy stays a limited-time offer.
 */
package com.talvotix.sdk.model

import com.talvotix.sdk.model.internal.Creative

class LtoMixedCampaign(
    type: CampaignType,
    info: CampaignInfo,
    creative: Creative,
    nestedCampaigns: MutableList<NestedCampaign>,
    override val ltoContext: LtoContext
) : MixedCampaign(type, info, creative, nestedCampaigns),
    ILtoCampaign {

    override fun getOfferName(): String = name

    /**
     * A null argument reuses the current nested list object itself, so both campaigns share that
     * list.
     */
    override fun copyCampaign(newNestedCampaigns: MutableList<NestedCampaign>?) = LtoMixedCampaign(
        type = type,
        info = info,
        creative = creative,
        nestedCampaigns = (newNestedCampaigns ?: nestedCampaigns),
        ltoContext = ltoContext
    )
}
