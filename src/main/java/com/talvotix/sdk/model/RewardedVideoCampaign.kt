/*
 * Rewarded video campaign whose products are recomputed from the mutable nested list.
 */
package com.talvotix.sdk.model

import com.talvotix.sdk.model.internal.Creative

/**
 * A rewarded video campaign; its rewards come from the nested campaigns.
 */
open class RewardedVideoCampaign(
    override val type: CampaignType,
    override val info: CampaignInfo,
    override val creative: Creative,
    override val nestedCampaigns: MutableList<NestedCampaign>
) : Campaign(), ICampaignWithCreative, ICampaignWithProducts, Cloneable {

    /**
     * Built anew on each read, keeping only the nested campaigns that createFromModel turns into
     * rewarded products.
     */
    override val products: List<CampaignRewardedProduct>
        get() = nestedCampaigns.mapNotNull { CampaignProduct.createFromModel(it) }.filterIsInstance<CampaignRewardedProduct>()

    /**
     * A null argument reuses the same nested list instance; the result is always a
     * RewardedVideoCampaign.
     */
    override fun copyCampaign(newNestedCampaigns: MutableList<NestedCampaign>?) = RewardedVideoCampaign(
        type = type,
        info = info,
        creative = creative,
        nestedCampaigns = (newNestedCampaigns ?: nestedCampaigns)
    )
}
