/*
 * Builds one analytics record from a transaction and a single bonus. It adds optional product and
 * campaign details, the session counter and number, the status values and the level state.
 */
package com.talvotix.sdk.analytics.events

import com.google.gson.annotations.SerializedName
import com.talvotix.sdk.analytics.model.BonusInfo
import com.talvotix.sdk.analytics.model.LevelStateInfo
import com.talvotix.sdk.analytics.model.ProductInfo
import com.talvotix.sdk.analytics.model.Transaction
import com.talvotix.sdk.model.CampaignImpression
import com.talvotix.sdk.model.config.InAppStatus
import com.talvotix.sdk.model.config.SubscriptionState
import com.talvotix.sdk.utils.extensions.getCurrentTimeIntervalMillis

/**
 * One event per bonus; product and campaign fields are null when the transaction has none.
 */
data class TransactionEvent(
    @SerializedName("transaction_type") val transactionType: String,
    @SerializedName("source") val source: String?,
    @SerializedName("bonus_name") val bonusName: String,
    @SerializedName("quantity") val quantity: Int,
    @SerializedName("final_balance") val finalBalance: Int,
    @SerializedName("group") val group: String?,
    @SerializedName("product_id") val productId: String?,
    @SerializedName("price") val price: String?,
    @SerializedName("currency") val currency: String?,
    @SerializedName("campaign_name") val campaignName: String?,
    @SerializedName("campaign_type") val campaignType: String?,
    @SerializedName("event_name") val eventName: String?,
    @SerializedName("session_id") val sessionId: String,
    @SerializedName("session_number") val sessionNumber: Int,
    @SerializedName("subscription_status") val subscriptionStatus: String,
    @SerializedName("in_app_status") val inAppStatus: String,
    @SerializedName("mode") val mode: String?,
    @SerializedName("level") val level: Int?,
    @SerializedName("max_level") val maxLevel: Int?,
    @SerializedName("timestamp") val timestamp: Double = getCurrentTimeIntervalMillis()
) : EventModel {

    /**
     * For a transaction with several bonuses, the caller invokes create once per bonus, and each
     * resulting event repeats the transaction's type and source.
     */
    companion object {
        /**
         * Unlike the other events, create takes SubscriptionState and InAppStatus enums and
         * converts them with stringValue itself. The transaction type goes through getKey and the
         * campaign type through rawValue, and sessionNumber is filled from sessionCounter. For
         * example, with impression null, campaignName, campaignType and eventName all become null,
         * while sessionId and the bonus fields are still set.
         */
        fun create(
            transaction: Transaction,
            bonus: BonusInfo,
            sessionCounter: Int,
            impression: CampaignImpression?,
            product: ProductInfo?,
            subscriptionStatus: SubscriptionState,
            inAppStatus: InAppStatus,
            levelState: LevelStateInfo,
            sessionId: String
        ) = TransactionEvent(
            transactionType = transaction.type.getKey(),
            source = transaction.source,
            bonusName = bonus.name,
            quantity = bonus.quantity,
            finalBalance = bonus.finalBalance,
            group = bonus.group,
            productId = product?.productId,
            price = product?.price,
            currency = product?.currency,
            campaignName = impression?.campaign?.name,
            campaignType = impression?.campaign?.type?.rawValue,
            eventName = impression?.eventName,
            sessionId = sessionId,
            sessionNumber = sessionCounter,
            subscriptionStatus = subscriptionStatus.stringValue,
            inAppStatus = inAppStatus.stringValue,
            mode = levelState.mode,
            level = levelState.level,
            maxLevel = levelState.maxLevel
        )
    }
}
