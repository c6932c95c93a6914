/*
 * Gson-bound group of temporary limits: the products that trigger it, how long it lasts, optional
 * interval seconds and, per campaign type, an optional ImpressionPeriodLimit. Keys absent from the
 * JSON keep the defaults below.
 */
package com.talvotix.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * Limits that hold for a period after any of the included products was shown.
 */
class TemporaryLimitsGroup {
    /**
     * Stays 0 when the JSON has no id.
     */
    @SerializedName("id")
    var groupId: Long = 0

    /**
     * Empty when the JSON lists none.
     */
    @SerializedName("products")
    var includedProducts: List<String> = emptyList()

    /**
     * Minutes, whereas the three interval fields below are seconds.
     */
    @SerializedName("period")
    var periodOfLimitsInMinutes: Int? = null

    @SerializedName("global_interval")
    var globalIntervalSeconds: Double? = null

    @SerializedName("interstitial_interval")
    var interstitialIntervalSeconds: Double? = null

    @SerializedName("rewarded_interstitial_interval")
    var rewardedInterstitialIntervalSeconds: Double? = null

    /**
     * Each limit field from here on is null when the group sets no limit for that campaign type.
     */
    @SerializedName("interstitial")
    var interstitialLimits: ImpressionPeriodLimit? = null

    @SerializedName("inapp")
    var inAppLimits: ImpressionPeriodLimit? = null

    /**
     * Every lto-prefixed field holds the limited-time-offer counterpart of the type just above it.
     */
    @SerializedName("limited_time_offer")
    var ltoInAppLimits: ImpressionPeriodLimit? = null

    @SerializedName("subscription")
    var subscriptionLimits: ImpressionPeriodLimit? = null

    @SerializedName("subscription_limited_time_offer")
    var ltoSubscriptionLimits: ImpressionPeriodLimit? = null

    @SerializedName("cross_promo")
    var crossPromoLimits: ImpressionPeriodLimit? = null

    @SerializedName("cross_promo_limited_time_offer")
    var ltoCrossPromoLimits: ImpressionPeriodLimit? = null

    @SerializedName("notification")
    var notificationLimits: ImpressionPeriodLimit? = null

    @SerializedName("external")
    var externalLimits: ImpressionPeriodLimit? = null

    @SerializedName("external_limited_time_offer")
    var ltoExternalLimits: ImpressionPeriodLimit? = null

    @SerializedName("rate_and_review_custom")
    var rateReviewLimits: ImpressionPeriodLimit? = null

    @SerializedName("bonus_inapp")
    var bonusLimits: ImpressionPeriodLimit? = null

    @SerializedName("bonus_limited_time_offer")
    var ltoBonusLimits: ImpressionPeriodLimit? = null
}
