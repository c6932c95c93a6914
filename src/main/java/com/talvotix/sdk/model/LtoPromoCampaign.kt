/*
 * Adds an LTO context to a promo campaign, and copies keep that context along with the
 * destination.
 */
package com.talvotix.sdk.model

import com.talvotix.sdk.model.internal.Creative

class LtoPromoCampaign(
    type: CampaignType,
    info: CampaignInfo,
    creative: Creative,
    destination: PromoDestination,
    override val ltoContext: LtoContext
) : PromoCampaign(type, info, creative, destination),
    ILtoCampaign {

    override fun getOfferName(): String = name

    /**
     * A promo campaign has a destination instead of nested campaigns, so newNestedCampaigns plays
     * no part in the copy.
     */
    override fun copyCampaign(newNestedCampaigns: MutableList<NestedCampaign>?) = LtoPromoCampaign(
        type = type,
        info = info,
        creative = creative,
        destination = destination,
        ltoContext = ltoContext
    )
}
