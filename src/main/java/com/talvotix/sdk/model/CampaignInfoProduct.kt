package com.talvotix.sdk.model

import com.talvotix.sdk.model.internal.CardCreative

/**
 * Product that only shows information and carries no purchase or link.
 */
data class CampaignInfoProduct(
    override val productId: String,
    override val productContext: Map<String, Any>,
    override val creative: CardCreative?
) : CampaignProduct()
