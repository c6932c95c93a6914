/*
 * Product kinds that Gson reads from the snake_case strings in each annotation; a string outside
 * this list reads as null.
 */
package com.talvotix.sdk.model

import com.google.gson.annotations.SerializedName

enum class ProductType {
    @SerializedName("consumable")
    CONSUMABLE,
    @SerializedName("non_consumable")
    NON_CONSUMABLE,
    @SerializedName("subscription")
    SUBSCRIPTION,
    @SerializedName("rewarded")
    REWARDED,
    @SerializedName("bonus")
    BONUS,
    @SerializedName("info")
    INFO,
    @SerializedName("external_link")
    EXTERNAL_LINK,
    @SerializedName("deep_link")
    DEEP_LINK,
    @SerializedName("cross_promo")
    CROSS_PROMO
}
