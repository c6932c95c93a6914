/*
 * Subscription campaign whose products are derived from its nested campaigns on each read;
 * copyCampaign rebuilds it around another nested list.
 */
package com.talvotix.sdk.model

import com.talvotix.sdk.model.internal.Creative

/**
 * A campaign offering subscriptions, built from its nested campaigns.
 */
open class SubscriptionCampaign(
    override val type: CampaignType,
    override val info: CampaignInfo,
    override val creative: Creative,
    override val nestedCampaigns: MutableList<NestedCampaign>
) : Campaign(), ICampaignWithCreative, ICampaignWithProducts {

    /**
     * Nested campaigns that yield no product, or a non-subscription one, are dropped.
     */
    override val products: List<CampaignSubscriptionProduct>
        get() = nestedCampaigns.mapNotNull { CampaignProduct.createFromModel(it) }.filterIsInstance<CampaignSubscriptionProduct>()

    /**
     * Null keeps the current nested list.
     */
    override fun copyCampaign(newNestedCampaigns: MutableList<NestedCampaign>?) = SubscriptionCampaign(
        type = type,
        info = info,
        creative = creative,
        nestedCampaigns = (newNestedCampaigns ?: nestedCampaigns)
    )
}
