/*
 * Holds one campaign as Gson parses it from JSON. Each property is bound to a snake_case key
 * through @SerializedName, so renaming a Kotlin property leaves the JSON contract unchanged, while
 * editing an annotation string changes which key is read. Most properties are nullable and start
 * as null, so a missing key leaves them null. Only events, placements and impressionLimit start
 * with non-null defaults, and name is lateinit. A Double-to-millisecond extension sits alongside
 * the class.
 */
package com.talvotix.sdk.model

import com.google.gson.annotations.SerializedName
import com.talvotix.sdk.model.internal.ActivationPeriod
import kotlin.math.roundToLong

/**
 * Gson can build this class through its implicit no-argument constructor, so the property
 * initializers run first and any key absent from the JSON keeps its default.
 */
internal class CampaignModel {
    /**
     * Stays uninitialized when the JSON has no name key, and reading it then throws
     * UninitializedPropertyAccessException.
     */
    @SerializedName("name")
    lateinit var name: String

    @SerializedName("campaign_type")
    var type: CampaignType? = null

    @SerializedName("tag")
    var ltoTag: LtoTag? = null

    @SerializedName("badge")
    var ltoBadge: BadgeCreativeModel? = null

    /**
     * Defaults to an empty list rather than null, so callers can iterate it without a null check
     * when the key is missing.
     */
    @SerializedName("events")
    var events: List<Event> = listOf()

    @SerializedName("is_cached")
    var isLtoCached: Boolean? = null

    @SerializedName("placements")
    var placements: List<String> = listOf()

    @SerializedName("app_version")
    var appVersionLimit: VersionLimit? = null

    @SerializedName("spots")
    var spots: List<Spot>? = null

    @SerializedName("finished_at")
    var finishAt: Long? = null

    @SerializedName("triggers")
    var triggers: List<Trigger>? = null

    @SerializedName("end_at")
    var endsAt: Long? = null

    @SerializedName("activation_period")
    var activationPeriod: ActivationPeriod? = null

    @SerializedName("start_at")
    var startsAt: Long? = null

    @SerializedName("subscription_status")
    var subscriptionStatus: CampaignSubscriptionStatus? = null

    @SerializedName("social_authorization_status")
    var authorizationStatus: CampaignAuthorizationStatus? = null

    @SerializedName("inapp_status")
    var inAppStatus: CampaignInAppStatus? = null

    @SerializedName("paying_status")
    var payingStatus: CampaignPayingStatus? = null

    @SerializedName("timezone")
    var timezone: Timezone? = null

    @SerializedName("delay")
    var delayMinutes: Int? = null

    @SerializedName("duration")
    var durationMinutes: Int? = null

    @SerializedName("activation_limit_per_day")
    var dailyActivationLimit: Int? = null

    @SerializedName("activation_limit")
    var activationLimit: Int? = null

    @SerializedName("click_limit")
    var clickLimit: Int? = null

    @SerializedName("impression_limit")
    var impressionLimit = ImpressionLimit()

    @SerializedName("impression_limit_per_activation")
    var impressionLimitPerActivation: Int? = null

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

    @SerializedName("info")
    var info: MetaInfo? = null

    @SerializedName("nested_campaigns")
    var nestedCampaigns: List<NestedCampaign>? = null
        /**
         * This property and the reward, bonus and stop properties after it are read-only outside
         * this class. Gson still fills them, because it writes fields by reflection rather than
         * through the setter.
         */
        private set

    @SerializedName("daily_rv_limit")
    var dailyRewardLimit: Int? = null
        private set

    @SerializedName("session_rv_limit")
    var sessionRewardLimit: Int? = null
        private set

    @SerializedName("global_rv_limit")
    var globalRewardLimit: Int? = null
        private set

    @SerializedName("is_stopped_by_purchase")
    var stopOfferOnPurchase: Boolean? = null
        private set

    @SerializedName("is_over_after_watching")
    var shouldStopRewardOfferAfterWatch: Boolean? = null
        private set

    @SerializedName("is_over_after_watching_rv")
    var stopRewardOfferAfterWatchLimit: Int? = null
        private set

    @SerializedName("daily_bonus_limit")
    var dailyBonusLimit: Int? = null
        private set

    @SerializedName("session_bonus_limit")
    var sessionBonusLimit: Int? = null
        private set

    @SerializedName("global_bonus_limit")
    var globalBonusLimit: Int? = null
        private set
}

/**
 * Multiplies by 1000 and rounds to the nearest whole number, with ties rounded up. For example,
 * 2.75 gives 2750 and 0.0004 gives 0. A NaN receiver makes roundToLong throw
 * IllegalArgumentException.
 */
internal val Double.toMillis: Long get() = (this * 1000).roundToLong()
