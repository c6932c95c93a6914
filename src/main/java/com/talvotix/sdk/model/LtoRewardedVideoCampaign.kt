/*
 * Adds an LTO context to a rewarded video campaign. Copies come either from copyCampaign, which
 * calls the constructor, or from the public clone.
 */
package com.talvotix.sdk.model

import com.talvotix.sdk.model.internal.Creative

class LtoRewardedVideoCampaign(
    type: CampaignType,
    info: CampaignInfo,
    creative: Creative,
    nestedCampaigns: MutableList<NestedCampaign>,
    override val ltoContext: LtoContext
) : RewardedVideoCampaign(type, info, creative, nestedCampaigns),
    ILtoCampaign {

    /**
     * Makes clone public and returns whatever super.clone gives, which may throw
     * CloneNotSupportedException as declared. Unlike copyCampaign, it does not run the
     * constructor.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun getOfferName(): String = name

    /**
     * A null argument keeps the current nested list object, so the copy shares it.
     */
    override fun copyCampaign(newNestedCampaigns: MutableList<NestedCampaign>?) =
        LtoRewardedVideoCampaign(
            type = type,
            info = info,
            creative = creative,
            nestedCampaigns = (newNestedCampaigns ?: nestedCampaigns),
            ltoContext = ltoContext
        )
}
