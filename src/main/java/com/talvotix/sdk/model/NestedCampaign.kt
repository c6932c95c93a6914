/*
 * Gson model of one product inside a campaign: its id, type and context, an optional creative,
 * count and link, a promoted application, per-product counter limits and the same user filters as
 * a campaign, with the purchase and referrer lists turned into id sets on read.
 */
package com.talvotix.sdk.model

import com.google.gson.annotations.SerializedName
import com.talvotix.sdk.model.internal.PromotedApplication
import com.talvotix.sdk.model.internal.PurchaseLimits
import com.talvotix.sdk.model.internal.ReferrerLimits

/**
 * One product of a campaign, with its own filters and limits; Gson fills it from
 * "nested_campaigns".
 */
class NestedCampaign {
    /**
     * lateinit, like productId: reading either one throws if the JSON lacks its key.
     */
    @SerializedName("name")
    lateinit var name: String

    @SerializedName("product_id")
    lateinit var productId: String

    /**
     * Null when the key is absent or holds a value that ProductType does not list.
     */
    @SerializedName("product_type")
    var type: ProductType? = null

    @SerializedName("product_context")
    var productContext: Map<String, Any> = emptyMap()

    @SerializedName("creative")
    internal var creativeModel: CardCreativeModel? = null

    @SerializedName("count")
    var count: Int? = null

    @SerializedName("link")
    var linkUrl: String? = null

    @SerializedName("promoted_application")
    internal var application: PromotedApplication? = null

    /**
     * The promoted application's link for the current user; set by the campaign builder.
     */
    internal var promoUrl: String? = null

    @SerializedName("limits")
    var limits: CounterLimits? = null

    /**
     * These status, purchase and referrer filters mirror FeatureTrigger field for field, with the
     * same JSON keys.
     */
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

    /**
     * Recomputed on each read: null lists become empty sets and repeated ids collapse; the order
     * is exclude-all, exclude-any, include-all, include-any.
     */
    internal val purchaseLimits: PurchaseLimits
        get() = PurchaseLimits(excludeIfAllPurchased.productIds, excludeIfAnyPurchased.productIds, includeIfAllPurchased.productIds, includeIfAnyPurchased.productIds)

    /**
     * Also recomputed on each read, with include ids before exclude ids.
     */
    internal val referrerLimits: ReferrerLimits
        get() = ReferrerLimits(includeReferrerIds.referrerIds, excludeReferrerIds.referrerIds)
}
