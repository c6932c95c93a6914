package com.talvotix.sdk.model

import com.talvotix.sdk.model.internal.Splashscreen

/**
 * An interstitial ad shown after its splashscreen; it carries no creative or products.
 */
data class InterstitialCampaign(
    override val type: CampaignType,
    override val info: CampaignInfo,
    val splash: Splashscreen
) : Campaign() {
    /**
     * There are no nested campaigns here, so the argument is ignored.
     */
    override fun copyCampaign(newNestedCampaigns: MutableList<NestedCampaign>?) = copy()
}
