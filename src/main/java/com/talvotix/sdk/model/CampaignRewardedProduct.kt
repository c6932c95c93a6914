/*
 * A rewarded campaign product carrying a reward count, which the factory defaults to 0.
 */
package com.talvotix.sdk.model

import com.talvotix.sdk.model.internal.CardCreative

data class CampaignRewardedProduct(
    override val productId: String,
    override val productContext: Map<String, Any>,
    override val creative: CardCreative?,
    val count: Int
) : CampaignProduct()
