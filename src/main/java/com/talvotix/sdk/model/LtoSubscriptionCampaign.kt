/*
 * Adds an LTO context to a subscription campaign, so it can be handled through ILtoCampaign like
 * the other LTO campaign types.
 */
package com.talvotix.sdk.model

import com.talvotix.sdk.model.internal.Creative

class LtoSubscriptionCampaign(
    type: CampaignType,
    info: CampaignInfo,
    creative: Creative,
    nestedCampaigns: MutableList<NestedCampaign>,
    override val ltoContext: LtoContext
) : SubscriptionCampaign(type, info, creative, nestedCampaigns),
    ILtoCampaign {

    override fun getOfferName(): String = name

    /**
     * Rebuilds the campaign as an LtoSubscriptionCampaign, so the copy keeps its subclass and
     * context. A null argument reuses the same nested list.
     */
    override fun copyCampaign(newNestedCampaigns: MutableList<NestedCampaign>?) =
        LtoSubscriptionCampaign(
            type = type,
            info = info,
            creative = creative,
            nestedCampaigns = (newNestedCampaigns ?: nestedCampaigns),
            ltoContext = ltoContext
        )
}
