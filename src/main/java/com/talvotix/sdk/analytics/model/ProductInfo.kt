/*
 * A product id with optional price and currency strings.
 */
package com.talvotix.sdk.analytics.model

data class ProductInfo(
    val productId: String,
    val price: String?,
    val currency: String?
)
