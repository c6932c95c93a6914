package com.talvotix.sdk.purchases

import com.google.gson.annotations.SerializedName

/**
 * Model for purchase validation.
 *
 * @param productId             name or identifier of product
 * @param isSubscription        determines, is purchase a subscription type
 * @param transactionId         transaction identifier
 * @param purchaseToken         purchase token of the product
 */
data class PurchaseRecord(
    @SerializedName("object_id")
    val productId: String,
    @SerializedName("is_subscription")
    val isSubscription: Boolean,
    @SerializedName("transaction_id")
    val transactionId: String,
    @SerializedName("purchase_token")
    val purchaseToken: String,
)
