/*
 * Builds the analytics record for a purchase made through a campaign. It joins the impression's
 * campaign fields with the purchased product's id, price, currency and transaction id, along with
 * statuses, level state and session id.
 */
package com.talvotix.sdk.analytics.events

import com.google.gson.annotations.SerializedName
import com.talvotix.sdk.analytics.model.LevelStateInfo
import com.talvotix.sdk.analytics.model.PurchaseInfo
import com.talvotix.sdk.model.CampaignImpression
import com.talvotix.sdk.utils.extensions.getCurrentTimeIntervalMillis

/**
 * price is kept as the string the purchase supplies, not a number. transactionId may be null when
 * the purchase has none.
 */
data class ProductPurchaseEvent(
    @SerializedName("campaign_name") val campaignName: String,
    @SerializedName("campaign_type") val campaignType: String,
    @SerializedName("creative_id") val creativeId: String?,
    @SerializedName("event_name") val eventName: String,
    @SerializedName("event_type") val eventType: String,
    @SerializedName("product_id") val productId: String,
    @SerializedName("price") val price: String,
    @SerializedName("currency") val currency: String,
    @SerializedName("transaction_id") val transactionId: String?,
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
         * Campaign name and type, creative id, event name and the source type's raw value come
         * from the impression. productId, price, currency and transactionId come from purchase.
         * Status strings are taken as given, and timestamp defaults to the moment create runs.
         */
        fun create(
            impression: CampaignImpression,
            purchase: PurchaseInfo,
            subscriptionStatus: String,
            inAppStatus: String,
            levelState: LevelStateInfo,
            sessionId: String
        ) = ProductPurchaseEvent(
            campaignName = impression.campaign.name,
            campaignType = impression.campaign.type.rawValue,
            creativeId = impression.creativeId,
            eventName = impression.eventName,
            eventType = impression.source.type.rawValue,
            productId = purchase.productId,
            price = purchase.price,
            currency = purchase.currency,
            transactionId = purchase.transactionId,
            sessionId = sessionId,
            subscriptionStatus = subscriptionStatus,
            inAppStatus = inAppStatus,
            mode = levelState.mode,
            level = levelState.level,
            maxLevel = levelState.maxLevel
        )
    }
}
