/*
 * Campaign product carrying one external link, created only inside this module through its
 * internal constructor.
 */
package com.talvotix.sdk.model

import com.talvotix.sdk.model.internal.CardCreative

data class CampaignExternalLinkProduct internal constructor(
    override val productId: String,
    override val productContext: Map<String, Any>,
    override val creative: CardCreative?,
    val link: String,
) : CampaignProduct()
