/*
 * Turns a parsed CampaignModel into the typed Campaign of its kind. Every builder collects the
 * shared CampaignInfo, then the parts its kind cannot be shown without: a creative, splashscreen,
 * banner position, nested products, promoted app or link. It returns an UnsupportedCampaign when
 * one of these is missing. The lto builders add a limited-time context, and the cross-promo and
 * mixed builders take the user id that fills promoted links. A builder that finds its parts
 * asserts that the model's type is non-null and throws if it isn't.
 */
package com.talvotix.sdk.utils.extensions

import com.talvotix.sdk.model.BannerCampaign
import com.talvotix.sdk.model.BonusCampaign
import com.talvotix.sdk.model.Campaign
import com.talvotix.sdk.model.CampaignInfo
import com.talvotix.sdk.model.CampaignModel
import com.talvotix.sdk.model.CampaignType
import com.talvotix.sdk.model.CardCreativeModel
import com.talvotix.sdk.model.CounterLimits
import com.talvotix.sdk.model.InAppCampaign
import com.talvotix.sdk.model.InterstitialCampaign
import com.talvotix.sdk.model.LtoBonusCampaign
import com.talvotix.sdk.model.LtoContext
import com.talvotix.sdk.model.LtoInAppCampaign
import com.talvotix.sdk.model.LtoMixedCampaign
import com.talvotix.sdk.model.LtoPromoCampaign
import com.talvotix.sdk.model.LtoRewardedVideoCampaign
import com.talvotix.sdk.model.LtoSubscriptionCampaign
import com.talvotix.sdk.model.MixedCampaign
import com.talvotix.sdk.model.NotificationCampaign
import com.talvotix.sdk.model.PromoApp
import com.talvotix.sdk.model.PromoCampaign
import com.talvotix.sdk.model.PromoLink
import com.talvotix.sdk.model.RateReviewCampaign
import com.talvotix.sdk.model.RewardedVideoCampaign
import com.talvotix.sdk.model.SubscriptionCampaign
import com.talvotix.sdk.model.UnsupportedCampaign
import com.talvotix.sdk.model.internal.CardCreative
import com.talvotix.sdk.model.internal.Creative
import com.talvotix.sdk.model.internal.CreativeResource
import com.talvotix.sdk.model.internal.CreativeResourceType
import com.talvotix.sdk.model.internal.PromotedApplication
import com.talvotix.sdk.model.internal.PurchaseLimits
import com.talvotix.sdk.model.internal.ReferrerLimits
import com.talvotix.sdk.model.internal.Splashscreen
import com.talvotix.sdk.model.productIds
import com.talvotix.sdk.model.referrerIds
import java.util.concurrent.TimeUnit

/**
 * Copies targeting and limit fields as they are. It reduces the four purchase-condition lists to
 * product ids and the two referrer lists to referrer ids. It groups the reward and bonus counters
 * as global, session and daily.
 */
internal fun CampaignModel.getCampaignInfo() = CampaignInfo(
    name = name,
    events = events,
    placements = placements,
    appVersionLimit = appVersionLimit,
    startsAt = startsAt,
    endsAt = endsAt,
    timezone = timezone,
    activationPeriod = activationPeriod,
    subscriptionStatus = subscriptionStatus,
    inAppStatus = inAppStatus,
    authorizationStatus = authorizationStatus,
    payingStatus = payingStatus,
    clickLimit = clickLimit,
    impressionLimit = impressionLimit,
    purchaseLimits = PurchaseLimits(excludeIfAllPurchased.productIds, excludeIfAnyPurchased.productIds, includeIfAllPurchased.productIds, includeIfAnyPurchased.productIds),
    referrerLimits = ReferrerLimits(includeReferrerIds.referrerIds, excludeReferrerIds.referrerIds),
    rewardGrantLimits = CounterLimits(globalRewardLimit, sessionRewardLimit, dailyRewardLimit),
    bonusGrantLimits = CounterLimits(globalBonusLimit, sessionBonusLimit, dailyBonusLimit)
)

/**
 * Delay and duration turn from minutes into milliseconds, e.g. 90 becomes 5400000, and null stays
 * null. Missing triggers or spots become empty lists, and a missing badge gives a null badge.
 */
private fun CampaignModel.getLtoContext() = LtoContext(
    tag = ltoTag,
    badge = ltoBadge?.info,
    triggers = triggers.orEmpty(),
    spots = spots.orEmpty(),
    isCached = isLtoCached,
    delay = delayMinutes?.let { TimeUnit.MINUTES.toMillis(it.toLong()) },
    duration = durationMinutes?.let { TimeUnit.MINUTES.toMillis(it.toLong()) },
    finishAt = finishAt,
    dailyActivationLimit = dailyActivationLimit,
    activationLimit = activationLimit,
    impressionLimitPerActivation = impressionLimitPerActivation,
    stopOfferOnPurchase = stopOfferOnPurchase,
    shouldStopRewardOfferAfterWatch = shouldStopRewardOfferAfterWatch,
    stopRewardOfferAfterWatchLimit = stopRewardOfferAfterWatchLimit
)

/**
 * Null when the model has no info or that info has no creative.
 */
private fun CampaignModel.getCreative() = info?.creative?.let { Creative.createFromModel(it) }

/**
 * Builds a new mutable list on every read, so each campaign gets its own list of the same nested
 * objects; a missing list gives an empty one.
 */
private val CampaignModel.nested get() = nestedCampaigns.orEmpty().toMutableList()

// Cross-promo products open the promoted application's link for this user
private fun CampaignModel.nestedFor(userId: String) = nested.onEach { it.promoUrl = it.application?.promoLink(userId) }

private fun PromotedApplication.promoLink(userId: String) = rawPromoLink?.replace(USER_ID_PLACEHOLDER, userId)

/**
 * Null unless the promoted application has both a bundle id and a promo link.
 */
private fun CampaignModel.promoApp(userId: String) = info?.application?.let { app ->
    app.bundleId?.let { packageName -> app.promoLink(userId)?.let { PromoApp(packageName, it) } }
}

private fun CampaignModel.promoLink() = info?.promotedLink?.let { PromoLink(it) }

// A campaign lacking a part it can't be shown without is unsupported, like one of an unknown type
private fun CampaignModel.unsupported() = UnsupportedCampaign(CampaignType.UNSUPPORTED, getCampaignInfo())

/**
 * Here and in each builder below, type!! is evaluated only after the required part is found. A
 * model lacking that part therefore becomes unsupported even with a null type.
 */
internal fun CampaignModel.getRateReviewCampaign(): Campaign =
    getCreative()?.let { RateReviewCampaign(type!!, getCampaignInfo(), it) } ?: unsupported()

internal fun CampaignModel.getNotificationCampaign(): Campaign =
    getCreative()?.let { NotificationCampaign(type!!, getCampaignInfo(), it) } ?: unsupported()

/**
 * The nested list is passed whole; SubscriptionCampaign keeps only subscription products when they
 * are read.
 */
internal fun CampaignModel.getSubscriptionCampaign(): Campaign =
    getCreative()?.let { SubscriptionCampaign(type!!, getCampaignInfo(), it, nested) } ?: unsupported()

/**
 * Requires a splashscreen built from the model's splash data instead of a creative.
 */
internal fun CampaignModel.getInterstitialCampaign(): Campaign =
    info?.splash?.let { Splashscreen.createFromModel(it) }?.let { InterstitialCampaign(type!!, getCampaignInfo(), it) } ?: unsupported()

/**
 * Requires only a banner position; no creative is read.
 */
internal fun CampaignModel.getBannerCampaign(): Campaign =
    info?.bannerPosition?.let { BannerCampaign(type!!, getCampaignInfo(), it) } ?: unsupported()

internal fun CampaignModel.getRewardedVideoCampaign(): Campaign =
    getCreative()?.let { RewardedVideoCampaign(type!!, getCampaignInfo(), it, nested) } ?: unsupported()

/**
 * The return inside let exits the whole function, so a creative without a promoted app still
 * yields unsupported.
 */
internal fun CampaignModel.crossPromoCampaign(userId: String): Campaign =
    getCreative()?.let { PromoCampaign(type!!, getCampaignInfo(), it, promoApp(userId) ?: return unsupported()) } ?: unsupported()

internal fun CampaignModel.getInAppCampaign(): Campaign =
    getCreative()?.let { InAppCampaign(type!!, getCampaignInfo(), it, nested) } ?: unsupported()

/**
 * Like cross-promo but pointing at the promoted link, so no user id is involved.
 */
internal fun CampaignModel.getExternalCampaign(): Campaign =
    getCreative()?.let { PromoCampaign(type!!, getCampaignInfo(), it, promoLink() ?: return unsupported()) } ?: unsupported()

internal fun CampaignModel.getBonusCampaign(): Campaign =
    getCreative()?.let { BonusCampaign(type!!, getCampaignInfo(), it, nested) } ?: unsupported()

/**
 * Each nested product's promoUrl is overwritten from its own promoted application, or set to null
 * when it has none.
 */
internal fun CampaignModel.mixedCampaign(userId: String): Campaign =
    getCreative()?.let { MixedCampaign(type!!, getCampaignInfo(), it, nestedFor(userId)) } ?: unsupported()

/**
 * Each lto builder below needs the same parts as its non-lto counterpart and adds the context from
 * getLtoContext.
 */
internal fun CampaignModel.getLtoInAppCampaign(): Campaign =
    getCreative()?.let { LtoInAppCampaign(type!!, getCampaignInfo(), it, nested, getLtoContext()) } ?: unsupported()

internal fun CampaignModel.getLtoSubscriptionCampaign(): Campaign =
    getCreative()?.let { LtoSubscriptionCampaign(type!!, getCampaignInfo(), it, nested, getLtoContext()) } ?: unsupported()

internal fun CampaignModel.getLtoExternalCampaign(): Campaign =
    getCreative()?.let { LtoPromoCampaign(type!!, getCampaignInfo(), it, promoLink() ?: return unsupported(), getLtoContext()) } ?: unsupported()

internal fun CampaignModel.ltoMixedCampaign(userId: String): Campaign =
    getCreative()?.let { LtoMixedCampaign(type!!, getCampaignInfo(), it, nestedFor(userId), getLtoContext()) } ?: unsupported()

internal fun CampaignModel.ltoCrossPromoCampaign(userId: String): Campaign =
    getCreative()?.let { LtoPromoCampaign(type!!, getCampaignInfo(), it, promoApp(userId) ?: return unsupported(), getLtoContext()) } ?: unsupported()

internal fun CampaignModel.getLtoRewardedVideoCampaign(): Campaign =
    getCreative()?.let { LtoRewardedVideoCampaign(type!!, getCampaignInfo(), it, nested, getLtoContext()) } ?: unsupported()

internal fun CampaignModel.getLtoBonusCampaign(): Campaign =
    getCreative()?.let { LtoBonusCampaign(type!!, getCampaignInfo(), it, nested, getLtoContext()) } ?: unsupported()

/**
 * Resource priority is Lottie, then compressed Lottie, then image, as for badges.
 */
internal fun CardCreativeModel.getCardCreative() = CardCreative(
    title = info.title ?: "",
    text = info.text ?: "",
    resource = info.lottieUrl?.let { CreativeResource(CreativeResourceType.LOTTIE, it) }
        ?: info.compressedLottieUrl?.let { CreativeResource(CreativeResourceType.COMPRESSED_LOTTIE, it) }
        ?: CreativeResource(CreativeResourceType.IMAGE, info.imageUrl ?: ""),
    actionButton = info.actionBtn ?: "",
    closeButton = info.closeBtn ?: "",
    attributes = info.attributes ?: emptyMap()
)

/**
 * Matched literally by String.replace, not as a pattern.
 */
private const val USER_ID_PLACEHOLDER = "{user_id}"
