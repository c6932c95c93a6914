/*
 * A campaign with a creative whose products come from its nested campaigns. Subclasses override
 * copyCampaign so that copies keep their own type.
 */
package com.talvotix.sdk.model

import com.talvotix.sdk.model.internal.Creative

open class MixedCampaign(
    override val type: CampaignType,
    override val info: CampaignInfo,
    override val creative: Creative,
    override val nestedCampaigns: MutableList<NestedCampaign>
) : Campaign(), ICampaignWithCreative, ICampaignWithProducts {

    /**
     * Computed again on each read, so it follows changes to the mutable nested list. Entries for
     * which createFromModel returns null are left out.
     */
    override val products: List<CampaignProduct>
        get() = nestedCampaigns.mapNotNull {
            CampaignProduct.createFromModel(it)
        }

    override fun copyCampaign(newNestedCampaigns: MutableList<NestedCampaign>?) = MixedCampaign(
        type = type,
        info = info,
        creative = creative,
        nestedCampaigns = (newNestedCampaigns ?: nestedCampaigns)
    )

}
