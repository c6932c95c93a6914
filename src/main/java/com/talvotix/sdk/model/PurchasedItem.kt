/*
 * Gson model of one purchased product id.
 */
package com.talvotix.sdk.model

import com.google.gson.annotations.SerializedName

class PurchasedItem {
    @SerializedName("product_id")
    lateinit var productId: String
}

/**
 * Null gives an empty set, and duplicate ids collapse.
 */
internal val List<PurchasedItem>?.productIds: Set<String>
    get() = orEmpty().map { it.productId }.toSet()
