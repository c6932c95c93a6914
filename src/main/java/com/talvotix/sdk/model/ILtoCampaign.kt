package com.talvotix.sdk.model

/**
 * A campaign that runs as a limited time offer; the offer is named by getOfferName().
 */
interface ILtoCampaign : ICampaign {
    /**
     * LtoCampaignManager reads its triggers, spots, limits, delay and finishAt.
     */
    val ltoContext: LtoContext

    fun getOfferName(): String
}
