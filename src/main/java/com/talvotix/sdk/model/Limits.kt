/*
 * Gson model of context-wide limits: spacing between sessions and impressions, a per-session cap,
 * one ImpressionLimit for each campaign type and its LTO variant, and temporary limit groups.
 */
package com.talvotix.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * Impression limits of the whole context, keyed per campaign type by its raw value; intervals are
 * in seconds.
 */
class Limits {
    /**
     * An Int, unlike the Double interval fields below, so only whole values parse.
     */
    @SerializedName("sessions_interval")
    var sessionsInterval: Int? = null

    @SerializedName("impressions_per_session")
    var impressionsPerSession: Int? = null

    /**
     * This and the next two intervals are Doubles, so fractional seconds such as 1.5 are kept.
     */
    @SerializedName("global_interval")
    var globalIntervalSeconds: Double? = null

    @SerializedName("interstitial_interval")
    var interstitialIntervalSeconds: Double? = null

    @SerializedName("rewarded_interstitial_interval")
    var rewardedInterstitialIntervalSeconds: Double? = null

    @SerializedName("interstitial")
    var interstitialLimits: ImpressionLimit? = null

    @SerializedName("inapp")
    var inAppLimits: ImpressionLimit? = null

    /**
     * The key limited_time_offer, with no type prefix, fills the in-app LTO limits.
     */
    @SerializedName("limited_time_offer")
    var ltoInAppLimits: ImpressionLimit? = null

    @SerializedName("subscription")
    var subscriptionLimits: ImpressionLimit? = null

    @SerializedName("subscription_limited_time_offer")
    var ltoSubscriptionLimits: ImpressionLimit? = null

    @SerializedName("cross_promo")
    var crossPromoLimits: ImpressionLimit? = null

    @SerializedName("cross_promo_limited_time_offer")
    var ltoCrossPromoLimits: ImpressionLimit? = null

    @SerializedName("notification")
    var notificationLimits: ImpressionLimit? = null

    @SerializedName("external")
    var externalLimits: ImpressionLimit? = null

    @SerializedName("external_limited_time_offer")
    var ltoExternalLimits: ImpressionLimit? = null

    @SerializedName("rate_and_review_custom")
    var rateReviewLimits: ImpressionLimit? = null

    /**
     * Null, not an empty list, when the JSON omits temp_limits.
     */
    @SerializedName("temp_limits")
    var tempLimits: List<TemporaryLimitsGroup>? = null
}
