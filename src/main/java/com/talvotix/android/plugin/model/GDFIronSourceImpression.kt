/*
 * Holds one impression record read by Gson from the capitalized JSON keys in the annotations. Only
 * the unit id and network are non-nullable. mapData hands every field to the SDK's
 * IronSourceImpressionData unchanged, including both revenue figures and the encrypted CPM string.
 */
package com.talvotix.android.plugin.model

import com.google.gson.annotations.SerializedName
import com.talvotix.sdk.analytics.model.IronSourceImpressionData

data class GDFIronSourceImpression (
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
    @SerializedName("AdUnit")
    val adUnit: String?,
    @SerializedName("InstanceName")
    val instanceName: String?,
    @SerializedName("Ab")
    val ab: String?,
    @SerializedName("AuctionId")
    val auctionId: String?,
    @SerializedName("SegmentName")
    val segmentName: String?,
    @SerializedName("LifetimeRevenue")
    val lifetimeRevenue: Double?,
    @SerializedName("EncryptedCPM")
    val encryptedCPM: String?
) {

    /**
     * Named arguments are used here because this order differs from the declaration order, so
     * reordering parameters on either side cannot silently swap values.
     */
    fun mapData() = IronSourceImpressionData(
            id = id,
            network = network,
            impressionId = impressionId,
            adUnit = adUnit,
            instanceName = instanceName,
            revenue = revenue,
            precision = precision,
            ab = ab,
            auctionId = auctionId,
            segmentName = segmentName,
            lifetimeRevenue = lifetimeRevenue,
            encryptedCPM = encryptedCPM
        )
}
