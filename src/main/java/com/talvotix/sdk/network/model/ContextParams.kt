/*
 * Params for getContext; Gson maps each field to a snake_case key, and the three nullable
 * acquisition fields come from MediaSource.
 */
package com.talvotix.sdk.network.model

import com.google.gson.annotations.SerializedName

internal data class ContextParams(
    @SerializedName("denied_testing_campaign_types")
    val disabledCampaignTypes: Set<String>,
    @SerializedName("media_source")
    val network: String?,
    @SerializedName("acquisition_campaign_name")
    val campaign: String?,
    @SerializedName("acquisition_ad_group_name")
    val adGroup: String?
)
