/*
 * A purchase: product, price and currency strings, optional transaction id.
 */
package com.talvotix.sdk.analytics.model

data class PurchaseInfo(
    val productId: String,
    val price: String,
    val currency: String,
    val transactionId: String?
)
