/*
 * Campaign product that points to another app by its package name and promo URL, created only
 * inside this module.
 */
package com.talvotix.sdk.model

import com.talvotix.sdk.model.internal.CardCreative

data class CampaignCrossPromoProduct internal constructor(
    override val productId: String,
    override val productContext: Map<String, Any>,
    override val creative: CardCreative?,
    val packageName: String,
    val promoUrl: String,
) : CampaignProduct()
