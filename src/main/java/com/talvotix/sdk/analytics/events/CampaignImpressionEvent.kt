/*
 * Defines the analytics event recorded when a campaign is shown, and a factory that fills it from
 * a CampaignImpression together with the caller's status strings, level state and session id.
 */
package com.talvotix.sdk.analytics.events

import com.google.gson.annotations.SerializedName
import com.talvotix.sdk.analytics.model.LevelStateInfo
import com.talvotix.sdk.model.CampaignImpression
import com.talvotix.sdk.utils.extensions.getCurrentTimeIntervalMillis

/**
 * Gson writes each property under its SerializedName key. creativeId, eventParams, mode and the
 * levels are the nullable fields.
 */
data class CampaignImpressionEvent(
    @SerializedName("campaign_name") val campaignName: String,
    @SerializedName("campaign_type") val campaignType: String,
    @SerializedName("creative_id") val creativeId: String?,
    @SerializedName("event_name") val eventName: String,
    @SerializedName("event_type") val eventType: String,
    @SerializedName("event_params") val eventParams: Map<String, String>?,
    @SerializedName("is_default_campaign") val isDefaultCampaign: Boolean,
    @SerializedName("session_id") val sessionId: String,
    @SerializedName("subscription_status") val subscriptionStatus: String,
    @SerializedName("in_app_status") val inAppStatus: String,
    @SerializedName("mode") val mode: String?,
    @SerializedName("level") val level: Int?,
    @SerializedName("max_level") val maxLevel: Int?,
    @SerializedName("timestamp") val timestamp: Double = getCurrentTimeIntervalMillis()
) : EventModel {

    companion object {
        /**
         * Copies the name, creative id, event name, params and default-campaign flag straight from
         * the impression, and uses the source type's raw value as eventType. timestamp keeps its
         * default, so it records when create runs, not when the impression happened.
         */
        fun create(
            impression: CampaignImpression,
            subscriptionStatus: String,
            inAppStatus: String,
            levelState: LevelStateInfo,
            sessionId: String
        ) = CampaignImpressionEvent(
            campaignName = impression.campaign.name,
            campaignType = impression.campaign.type.rawValue,
            creativeId = impression.creativeId,
            eventName = impression.eventName,
            eventType = impression.source.type.rawValue,
            eventParams = impression.eventParams,
            isDefaultCampaign = impression.isDefaultCampaign,
            sessionId = sessionId,
            subscriptionStatus = subscriptionStatus,
            inAppStatus = inAppStatus,
            mode = levelState.mode,
            level = levelState.level,
            maxLevel = levelState.maxLevel
        )
    }
}
