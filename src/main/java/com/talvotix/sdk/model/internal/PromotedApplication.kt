/*
 * Describes a promoted application; Gson fills each field from the snake_case JSON key named in
 * its @SerializedName annotation, and all four fields are nullable, defaulting to null.
 */
package com.talvotix.sdk.model.internal

import com.google.gson.annotations.SerializedName

internal data class PromotedApplication(
    @SerializedName("bundle_id") val bundleId: String? = null,
    @SerializedName("store_link") val storeLink: String? = null,
    @SerializedName("mediation_model") val mediationModel: String? = null,
    @SerializedName("raw_promo_link") val rawPromoLink: String? = null
)
