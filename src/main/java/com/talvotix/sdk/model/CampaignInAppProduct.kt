/*
 * In-app purchase campaign product whose product type decides whether it is consumable.
 */
package com.talvotix.sdk.model

import com.talvotix.sdk.model.internal.CardCreative

data class CampaignInAppProduct internal constructor(
    override val productId: String,
    override val productContext: Map<String, Any>,
    override val creative: CardCreative?,
    private val type: ProductType?,
) : CampaignProduct() {
    /**
     * A null type, or any type other than NON_CONSUMABLE, counts as consumable.
     */
    val isConsumable: Boolean
        get() = type != ProductType.NON_CONSUMABLE
}
