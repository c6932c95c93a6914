/*
 * Gson models for one option of a feature config: a value plus a trigger of user filters, with
 * extensions that turn the trigger's purchase and referrer lists into id sets.
 */
package com.talvotix.sdk.features.model

import com.google.gson.annotations.SerializedName
import com.talvotix.sdk.model.CampaignAuthorizationStatus
import com.talvotix.sdk.model.CampaignInAppStatus
import com.talvotix.sdk.model.CampaignPayingStatus
import com.talvotix.sdk.model.CampaignSubscriptionStatus
import com.talvotix.sdk.model.PurchasedItem
import com.talvotix.sdk.model.ReferrerItem
import com.talvotix.sdk.model.internal.PurchaseLimits
import com.talvotix.sdk.model.internal.ReferrerLimits
import com.talvotix.sdk.model.productIds
import com.talvotix.sdk.model.referrerIds

/**
 * Gson fills it by reflection through the no-arg constructor, so trigger keeps its default when
 * the key is absent.
 */
internal class FeatureOption {
    /**
     * lateinit: if the JSON has no value key, reading it throws
     * UninitializedPropertyAccessException.
     */
    @SerializedName("value")
    lateinit var value: Any

    /**
     * An absent trigger sets no condition.
     */
    @SerializedName("trigger")
    var trigger = FeatureTrigger()
}

/**
 * The user filters of an option, as for campaigns; a null filter places no constraint.
 */
internal class FeatureTrigger {
    @SerializedName("subscription_status")
    var subscriptionStatus: CampaignSubscriptionStatus? = null

    @SerializedName("inapp_status")
    var inappStatus: CampaignInAppStatus? = null

    @SerializedName("social_authorization_status")
    var authorizationStatus: CampaignAuthorizationStatus? = null

    @SerializedName("paying_status")
    var payingStatus: CampaignPayingStatus? = null

    @SerializedName("exclude_if_any_purchased")
    var excludeIfAnyPurchased: List<PurchasedItem>? = null

    @SerializedName("exclude_if_all_purchased")
    var excludeIfAllPurchased: List<PurchasedItem>? = null

    @SerializedName("include_if_any_purchased")
    var includeIfAnyPurchased: List<PurchasedItem>? = null

    @SerializedName("include_if_all_purchased")
    var includeIfAllPurchased: List<PurchasedItem>? = null

    @SerializedName("exclude_referrer_ids")
    var excludeReferrerIds: List<ReferrerItem>? = null

    @SerializedName("include_referrer_ids")
    var includeReferrerIds: List<ReferrerItem>? = null
}

/**
 * Rebuilt on every read; null lists give empty sets and repeated ids collapse. The arguments go
 * exclude-all, exclude-any, include-all, include-any.
 */
internal val FeatureTrigger.purchaseLimits: PurchaseLimits
    get() = PurchaseLimits(excludeIfAllPurchased.productIds, excludeIfAnyPurchased.productIds, includeIfAllPurchased.productIds, includeIfAnyPurchased.productIds)

/**
 * Rebuilt on every read, include ids first, then exclude ids; null lists give empty sets.
 */
internal val FeatureTrigger.referrerLimits: ReferrerLimits
    get() = ReferrerLimits(includeReferrerIds.referrerIds, excludeReferrerIds.referrerIds)
