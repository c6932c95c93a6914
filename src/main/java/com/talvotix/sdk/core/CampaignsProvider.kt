/*
 * Helpers that decide whether campaigns, nested campaigns and events apply to the current user and
 * state. Limit checks compare configured limits with counter values: an unset limit passes, and a
 * set limit passes only while it is strictly above the counted value. Event checks pick the
 * Positioning for a counter type and test the counted position against fixed positions or a period
 * grid.
 */
package com.talvotix.sdk.core

import android.content.Context

import com.talvotix.sdk.counter.BonusCounterType
import com.talvotix.sdk.counter.BonusGrantCounter
import com.talvotix.sdk.counter.EventCounter
import com.talvotix.sdk.counter.EventCounterType
import com.talvotix.sdk.counter.NestedCampaignCounter
import com.talvotix.sdk.counter.NestedCounterType
import com.talvotix.sdk.counter.RewardCounterType
import com.talvotix.sdk.counter.RewardGrantCounter
import com.talvotix.sdk.model.Campaign
import com.talvotix.sdk.model.CampaignType
import com.talvotix.sdk.model.Event
import com.talvotix.sdk.model.ICampaign
import com.talvotix.sdk.model.ILtoCampaign
import com.talvotix.sdk.model.NestedCampaign
import com.talvotix.sdk.model.Positioning
import com.talvotix.sdk.model.ProductType
import com.talvotix.sdk.model.PromoApp
import com.talvotix.sdk.model.PromoCampaign
import com.talvotix.sdk.model.config.AuthorizationStatus
import com.talvotix.sdk.model.config.InAppStatus
import com.talvotix.sdk.model.config.SubscriptionState
import com.talvotix.sdk.model.internal.FullLimitsModel
import com.talvotix.sdk.model.internal.isCorresponds
import com.talvotix.sdk.model.internal.match
import com.talvotix.sdk.utils.extensions.isAppInstalled

/**
 * Only a promo campaign whose destination is a PromoApp with an installed package is irrelevant.
 * Every other campaign is relevant, including a promo without an app destination.
 */
fun Campaign.isRelevant(context: Context) = let { campaign ->
    if (campaign is PromoCampaign && (campaign.destination as? PromoApp)?.let { isAppInstalled(context, it.packageName) } == true) false else true
}

internal fun ILtoCampaign.getSuitableTrigger(eventId: String) = ltoContext.triggers.firstOrNull { it.id == eventId }

val Campaign.placementWithPurchaseLimits get() = when (type) {
    CampaignType.BANNER -> true

    else -> false
}

/**
 * An event without params matches any input, including null. With params, the input must be
 * non-empty and every param must match it, so params with a null input give false.
 */
fun Event.isMatchParams(input: Map<String, Any>?): Boolean {
    val params = params
    if (params.isNullOrEmpty()) return true
    if (input.isNullOrEmpty()) return false
    return params.all { it.match(input) }
}

/**
 * Each of the global, session and daily limits passes when unset. Otherwise it passes only while
 * it exceeds the grants counted for the campaign name, so a daily limit of 3 with 3 grants counted
 * fails.
 */
internal fun ICampaign.fitsRewardsGrantLimits(counter: RewardGrantCounter): Boolean {
    val fitsGlobal = info.rewardGrantLimits.global?.let { it > counter.getValue(info.name, RewardCounterType.GLOBAL) } ?: true
    val fitsSession = info.rewardGrantLimits.session?.let { it > counter.getValue(info.name, RewardCounterType.SESSION) } ?: true
    val fitsDaily = info.rewardGrantLimits.daily?.let { it > counter.getValue(info.name, RewardCounterType.DAILY) } ?: true
    return fitsGlobal && fitsSession && fitsDaily
}

/**
 * Same rule as the reward check, but reading the bonus limits and the bonus counter.
 */
internal fun ICampaign.fitsBonusGrantLimits(counter: BonusGrantCounter): Boolean {
    val fitsGlobal = info.bonusGrantLimits.global?.let { it > counter.getValue(info.name, BonusCounterType.GLOBAL) } ?: true
    val fitsSession = info.bonusGrantLimits.session?.let { it > counter.getValue(info.name, BonusCounterType.SESSION) } ?: true
    val fitsDaily = info.bonusGrantLimits.daily?.let { it > counter.getValue(info.name, BonusCounterType.DAILY) } ?: true
    return fitsGlobal && fitsSession && fitsDaily
}

/**
 * A missing click limit gives false. Otherwise the limit is reached at equality, so 5 clicks
 * against a limit of 5 gives true.
 */
internal fun Campaign.isExceedClickLimits(clickCount: Int) = info.clickLimit?.let { click ->
    if (clickCount >= click) true else null
} ?: false

//region Nested campaigns
internal fun Campaign.getActiveNestedCampaigns(context: Context, counter: NestedCampaignCounter, purchases: Set<String>, subsStatus: SubscriptionState, inAppStatus: InAppStatus, authStatus: AuthorizationStatus, referrerId: String?) = nestedCampaigns?.filter { nestedCampaign ->
    nestedCampaign.fitsPurchaseLimits(purchases) && nestedCampaign.fitsNestedLimits(counter) && nestedCampaign.isRelevant(context) && nestedCampaign.fitsFilters(subsStatus, inAppStatus, authStatus, referrerId, purchases)
} ?: listOf()

/**
 * Only a non-consumable that is already in the purchase set is excluded; other product types pass
 * whatever was bought.
 */
fun NestedCampaign.fitsPurchaseLimits(purchases: Set<String>) =
    type != ProductType.NON_CONSUMABLE || !purchases.contains(productId)

/**
 * A nested campaign with no limits passes. Otherwise each set limit, activation included, must
 * exceed its counter value for the nested name.
 */
internal fun NestedCampaign.fitsNestedLimits(counter: NestedCampaignCounter) = limits?.run {
    (global?.let { it > counter.getValue(name, NestedCounterType.GLOBAL) } ?: true) &&
    (session?.let { it > counter.getValue(name, NestedCounterType.SESSION) } ?: true) &&
    (daily?.let { it > counter.getValue(name, NestedCounterType.DAILY) } ?: true) &&
    (activation?.let { it > counter.getValue(name, NestedCounterType.ACTIVATION) } ?: true)
} ?: true

/**
 * Validates according to: subscriptionStatus, inappStatus, authorizationStatus, payingStatus, referrerLimits, purchaseLimits
 *
 * @return true - match
 */
internal fun NestedCampaign.fitsFilters(
    subsStatus: SubscriptionState,
    inAppStatus: InAppStatus,
    authStatus: AuthorizationStatus,
    referrerId: String?,
    allUsedProducts: Set<String>
): Boolean {
    // A null status filter is skipped. The first filter that does not correspond returns false,
    // and later filters are not checked.
    subscriptionStatus?.run { if (!isCorresponded(subsStatus)) return false }
    inappStatus?.run { if (!isCorresponded(inAppStatus)) return false }
    authorizationStatus?.run { if (!isCorresponded(authStatus)) return false }
    payingStatus?.run { if (!isCorresponded(subsStatus, inAppStatus)) return false }
    if (!referrerLimits.isCorresponds(referrerId)) return false
    if (!purchaseLimits.isCorresponds(allUsedProducts)) return false
    return true
}

// Cross promo is relevant only while the promoted app is not installed
fun NestedCampaign.isRelevant(context: Context) =
    if (type == ProductType.CROSS_PROMO) application?.bundleId?.let { !isAppInstalled(context, it) } ?: false else true
//endregion

internal fun EventCounter.fitsEventPosition(event: Event, counter: EventCounterType): Boolean {
    val value = getValue(event.id, counter)
    // An event with no positioning for this counter type never fits.
    return event.positioning(counter)?.contains(value) ?: false
}

/**
 * Both the session number and the event's count within the session must lie in the eventInSession
 * positionings. Without eventInSession the result is false.
 */
internal fun EventCounter.fitsSessionEventPosition(event: Event, session: Int): Boolean {
    val fitsSession = event.eventInSession?.session?.contains(session) ?: false
    val value = getValue(event.id, EventCounterType.SESSION)
    val fitsEvent = event.eventInSession?.event?.contains(value) ?: false
    return fitsSession && fitsEvent
}

internal fun Event.positioning(counter: EventCounterType): Positioning? = when (counter) {
    EventCounterType.GLOBAL -> global
    EventCounterType.VERSION -> version
    EventCounterType.SESSION -> session
    EventCounterType.DAILY -> daily
}

/**
 * A position matches one of the fixed positions, or lies on the period grid
 * counted from the start position (or the period) and not past the end position.
 */
fun Positioning.contains(position: Int): Boolean {
    // Fixed positions are checked first, so they match even past the end position.
    if (fixedPositions != null && fixedPositions!!.contains(position)) return true
    if (endPosition != null && position > endPosition!!) return false
    if (period == null) return false
    // Without a start position the grid begins at the period: period 4 gives 4, 8, 12, while start
    // 3 with period 5 gives 3, 8, 13.
    val start = startPosition ?: period!!
    // A period of 0 allows only the start itself, and the zero check keeps the modulo from
    // dividing by zero.
    return position == start || (position > start && period != 0 && (position - start) % period!! == 0)
}

/**
 * Only interstitials get a same-type interval, taken from interstitialDelay. Other types get null,
 * which the tracker treats as no interval.
 */
fun FullLimitsModel.sessionImpressionsInterval(type: CampaignType) = when (type) {
    CampaignType.INTERSTITIAL -> interstitialDelay
    else -> null
}

/**
 * For interstitials the rewarded delay is returned, and the tracker checks it against presented
 * rewarded-video impressions. Other types get null.
 */
fun FullLimitsModel.relativeImpressionInterval(type: CampaignType) = when (type) {
    CampaignType.INTERSTITIAL -> rewardedDelay
    else -> null
}
