package com.talvotix.sdk.model

import com.talvotix.sdk.model.internal.Creative

internal open class BonusCampaign(
    override val type: CampaignType,
    override val info: CampaignInfo,
    override val creative: Creative,
    private val nestedCampaigns: List<NestedCampaign>
) : Campaign(), ICampaignWithCreative, ICampaignWithProducts {
    override fun getNestedCampaigns(): List<NestedCampaign> {
        return nestedCampaigns
    }

    /**
     * One product per nested campaign, in order; the card creative is null when the nested
     * campaign has no creative model.
     */
    override fun getProducts(): List<CampaignBonusProduct> {
        return getNestedCampaigns().map {
            CampaignBonusProduct(it.productId, it.productContext, it.creativeModel?.getCardCreative())
        }
    }

    /**
     * A null newNested keeps the current nested list; the new instance is always a plain
     * BonusCampaign, even when called on a subclass.
     */
    override fun copyCampaign(newNested: List<NestedCampaign>?) =
        BonusCampaign(type, info, creative, newNested ?: getNestedCampaigns())
}
