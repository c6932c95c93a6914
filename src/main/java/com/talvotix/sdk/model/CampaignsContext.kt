/*
 * Gson model of the campaigns payload. It carries campaign models, default products and content,
 * feature flags, limits and tracked app ids. parsedCampaigns turns the raw campaign models into
 * Campaign objects for one user.
 */
package com.talvotix.sdk.model

import com.google.gson.annotations.SerializedName

internal class CampaignsContext {
    @SerializedName("campaigns")
    var campaignModels: List<CampaignModel>? = null

    @SerializedName("context_built_at")
    var contextBuildTime = 0.0

    @SerializedName("product_ids")
    var defaultProducts: List<DefaultProduct>? = null

    /**
     * Defaults to an empty map, so a missing content key gives no groups rather than null.
     */
    @SerializedName("content")
    var content: Map<String, ContentGroup> = emptyMap()

    @SerializedName("default_content")
    var defaultContent: List<DefaultContentItem>? = null

    @SerializedName("app_features")
    var features: Map<String, Any?>? = null

    @SerializedName("limits")
    var limits: Limits? = null

    @SerializedName("tracked_app_ids")
    var trackedAppIds: Set<String>? = null

    /**
     * Returns null when no campaigns were parsed. Otherwise it converts each model with the same
     * userId and keeps their order.
     */
    fun parsedCampaigns(userId: String): List<Campaign>? =
        campaignModels?.map { Campaign.createFrom(it, userId) }
}
