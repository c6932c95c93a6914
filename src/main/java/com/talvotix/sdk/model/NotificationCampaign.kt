/*
 * A campaign with only a type, info and a creative, and no products.
 */
package com.talvotix.sdk.model

import com.talvotix.sdk.model.internal.Creative

data class NotificationCampaign(
    override val type: CampaignType,
    override val info: CampaignInfo,
    override val creative: Creative
) : Campaign(), ICampaignWithCreative {
    /**
     * Ignores the argument and returns a shallow copy.
     */
    override fun copyCampaign(newNestedCampaigns: MutableList<NestedCampaign>?) = copy()
}
