/*
 * Bonus campaign that carries a creative and nested campaigns, and exposes each nested campaign as
 * a bonus product.
 */
package com.talvotix.sdk.model

import com.talvotix.sdk.model.internal.Creative
import com.talvotix.sdk.utils.extensions.getCardCreative

internal open class BonusCampaign(
    override val type: CampaignType,
    override val info: CampaignInfo,
    override val creative: Creative,
    override val nestedCampaigns: List<NestedCampaign>
) : Campaign(), ICampaignWithCreative, ICampaignWithProducts {
    /**
     * Rebuilt on every read: each nested campaign maps to one product, and the creative is null
     * when that campaign has no creative model.
     */
    override val products: List<CampaignBonusProduct>
        get() = nestedCampaigns.map {
            CampaignBonusProduct(it.productId, it.productContext, it.creativeModel?.getCardCreative())
        }

    /**
     * A null newNestedCampaigns keeps the current nested list.
     */
    override fun copyCampaign(newNestedCampaigns: MutableList<NestedCampaign>?) =
        BonusCampaign(type, info, creative, newNestedCampaigns ?: nestedCampaigns)
}
