package com.talvotix.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * A product id the app sells, listed in the context apart from any campaign.
 */
internal class DefaultProduct {
    @SerializedName("product_id")
    lateinit var productId: String

    /**
     * Null when the JSON omits product_type or gives a string that names no constant.
     */
    @SerializedName("product_type")
    var type: ProductType? = null

    @SerializedName("product_context")
    var productContext: Map<String, Any> = emptyMap()
}
