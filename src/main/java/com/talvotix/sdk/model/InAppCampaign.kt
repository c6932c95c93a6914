/*
 * Holds an in-app campaign whose products are derived from nestedCampaigns on demand.
 */
package com.talvotix.sdk.model

import com.talvotix.sdk.model.internal.Creative

/**
 * A campaign offering in-app products, built from its nested campaigns.
 */
open class InAppCampaign(
    override val type: CampaignType,
    override val info: CampaignInfo,
    override val creative: Creative,
    override val nestedCampaigns: MutableList<NestedCampaign>
) : Campaign(), ICampaignWithCreative, ICampaignWithProducts {

    /**
     * Built anew on each read: nested campaigns that createFromModel rejects, or that are not
     * in-app products, are dropped.
     */
    override val products: List<CampaignInAppProduct>
        get() = nestedCampaigns.mapNotNull { CampaignProduct.createFromModel(it) }.filterIsInstance<CampaignInAppProduct>()

    /**
     * A null argument reuses the same nested list instance, not a copy.
     */
    override fun copyCampaign(newNestedCampaigns: MutableList<NestedCampaign>?) = InAppCampaign(
        type = type,
        info = info,
        creative = creative,
        nestedCampaigns = (newNestedCampaigns ?: nestedCampaigns)
    )
}
