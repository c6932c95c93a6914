package com.talvotix.sdk.model

import com.talvotix.sdk.model.internal.ActivationPeriod
import com.talvotix.sdk.model.internal.PurchaseLimits
import com.talvotix.sdk.model.internal.ReferrerLimits

/**
 * The filters and limits of a campaign, as sent in its CampaignModel.
 */
data class CampaignInfo internal constructor(
    val name: String,
    val events: List<Event>,
    val placements: List<String>,
    val appVersionLimit: VersionLimit?,
    val startsAt: Long?,
    val endsAt: Long?,
    val timezone: Timezone?,
    internal val activationPeriod: ActivationPeriod?,
    val subscriptionStatus: CampaignSubscriptionStatus?,
    val inAppStatus: CampaignInAppStatus?,
    val authorizationStatus: CampaignAuthorizationStatus?,
    val payingStatus: CampaignPayingStatus?,
    val clickLimit: Int?,
    val impressionLimit: ImpressionLimit,
    internal val purchaseLimits: PurchaseLimits,
    internal val referrerLimits: ReferrerLimits,
    val rewardGrantLimits: CounterLimits,
    val bonusGrantLimits: CounterLimits
)
