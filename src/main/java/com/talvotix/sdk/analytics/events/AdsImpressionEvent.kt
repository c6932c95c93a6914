/*
 * Builds the analytics record for an ad impression. It merges the campaign impression, the
 * mediation's impression data, purchase statuses, level state and session id into one event whose
 * Gson keys are the snake_case SerializedName values.
 */
package com.talvotix.sdk.analytics.events

import com.google.gson.annotations.SerializedName
import com.talvotix.sdk.analytics.model.AdsImpressionData
import com.talvotix.sdk.analytics.model.IronSourceImpressionData
import com.talvotix.sdk.analytics.model.LevelStateInfo
import com.talvotix.sdk.model.CampaignImpression
import com.talvotix.sdk.utils.extensions.getCurrentTimeIntervalMillis

/**
 * The IronSource-only fields stay null for other mediations.
 */
data class AdsImpressionEvent(
    @SerializedName("campaign_name") val campaignName: String,
    @SerializedName("campaign_type") val campaignType: String,
    @SerializedName("event_name") val eventName: String,
    @SerializedName("event_type") val eventType: String,
    @SerializedName("unit_id") val unitId: String,
    @SerializedName("network") val network: String,
    @SerializedName("impression_id") val impressionId: String?,
    @SerializedName("revenue") val revenue: Double?,
    @SerializedName("precision") val precision: String?,
    @SerializedName("ad_unit") val adUnit: String?,
    @SerializedName("instance_name") val instanceName: String?,
    @SerializedName("ab") val ab: String?,
    @SerializedName("auction_id") val auctionId: String?,
    @SerializedName("segment_name") val segmentName: String?,
    @SerializedName("lifetime_revenue") val lifetimeRevenue: Double?,
    @SerializedName("encrypted_cpm") val encryptedCPM: String?,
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
         * Campaign name, campaign type and event name come from the impression. Unit, network,
         * impression id, revenue and precision come from the ad data, and mode and levels come
         * from levelState. timestamp is not passed, so its default stamps the event with
         * getCurrentTimeIntervalMillis at creation time.
         */
        fun create(
            impression: CampaignImpression,
            data: AdsImpressionData,
            subscriptionStatus: String,
            inAppStatus: String,
            levelState: LevelStateInfo,
            sessionId: String
        ): AdsImpressionEvent {
            // The as? cast returns null for any data that is not IronSourceImpressionData. In that
            // case all seven IronSource-only fields below become null instead of the cast
            // throwing.
            val ironSource = data as? IronSourceImpressionData
            // eventType is the raw value of the impression's source type, not a value from the ad
            // data. campaignType is the raw value of the campaign's own type.
            return AdsImpressionEvent(
                campaignName = impression.campaign.name,
                campaignType = impression.campaign.type.rawValue,
                eventName = impression.eventName,
                eventType = impression.source.type.rawValue,
                unitId = data.id,
                network = data.network,
                impressionId = data.impressionId,
                revenue = data.revenue,
                precision = data.precision,
                adUnit = ironSource?.adUnit,
                instanceName = ironSource?.instanceName,
                ab = ironSource?.ab,
                auctionId = ironSource?.auctionId,
                segmentName = ironSource?.segmentName,
                lifetimeRevenue = ironSource?.lifetimeRevenue,
                encryptedCPM = ironSource?.encryptedCPM,
                sessionId = sessionId,
                subscriptionStatus = subscriptionStatus,
                inAppStatus = inAppStatus,
                mode = levelState.mode,
                level = levelState.level,
                maxLevel = levelState.maxLevel
            )
        }
    }
}
