/*
 * Holds one impression record that Gson fills from the capitalized JSON keys in the annotations,
 * and mapData copies it into the SDK's ApplovinImpressionData.
 */
package com.talvotix.android.plugin.model

import com.google.gson.annotations.SerializedName
import com.talvotix.sdk.analytics.model.ApplovinImpressionData

data class GDFApplovinImpression (
    @SerializedName("UnitId")
    val id: String,
    @SerializedName("Network")
    val network: String,
    @SerializedName("ImpressionId")
    val impressionId: String?,
    @SerializedName("Revenue")
    val revenue: Double?,
    @SerializedName("Precision")
    val precision: String?,
) {

    /**
     * Each value is passed through as it is, so nullable fields stay null and no defaults are
     * filled in.
     */
    fun mapData() = ApplovinImpressionData(
        id = id,
        network = network,
        impressionId = impressionId,
        revenue = revenue,
        precision = precision
    )
}
