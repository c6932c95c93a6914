/*
 * A campaign with a creative that leads to an app or a link.
 */
package com.talvotix.sdk.model

import com.talvotix.sdk.model.internal.Creative

/**
 * A cross-promo or external campaign leading to its destination.
 */
open class PromoCampaign(
    override val type: CampaignType,
    override val info: CampaignInfo,
    override val creative: Creative,
    val destination: PromoDestination
) : Campaign(), ICampaignWithCreative {

    /**
     * Ignores the argument, since there are no nested campaigns, and rebuilds a PromoCampaign with
     * the same fields.
     */
    override fun copyCampaign(newNestedCampaigns: MutableList<NestedCampaign>?) = PromoCampaign(
        type = type,
        info = info,
        creative = creative,
        destination = destination
    )
}
