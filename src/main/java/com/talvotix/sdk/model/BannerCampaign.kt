package com.talvotix.sdk.model

import com.talvotix.sdk.model.internal.BannerPosition

internal data class BannerCampaign (
    override val type: CampaignType,
    override val info: CampaignInfo,
    val position: BannerPosition
) : Campaign() {
    /**
     * Ignores newNestedCampaigns because a banner carries no nested campaigns.
     */
    override fun copyCampaign(newNestedCampaigns: MutableList<NestedCampaign>?) = copy()
}
