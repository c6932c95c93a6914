/*
 * Subscription product for a campaign, holding its product id, context map and optional card
 * creative.
 */
package com.talvotix.sdk.model

import com.talvotix.sdk.model.internal.CardCreative

data class CampaignSubscriptionProduct(override val productId: String,
                                       override val productContext: Map<String, Any>,
                                       override val creative: CardCreative?) : CampaignProduct()
