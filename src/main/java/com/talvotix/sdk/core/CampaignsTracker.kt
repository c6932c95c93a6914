/*
 * Decides whether a campaign may be handed out under its limits, and counts what happens after it
 * is handed out. A caller records each provided campaign with trackCampaignRequest. fitsLimits
 * reads persistent counters and an in-memory list of presented impressions. The track methods
 * attribute impressions, clicks, grants and purchases to the campaign last provided for a type, or
 * to the one holding the product. Session counters reset on every session start and daily counters
 * on the first session start of a new day.
 */
package com.talvotix.sdk.core

import android.text.format.DateUtils
import com.talvotix.sdk.core.lto.LtoPrefsStorage
import com.talvotix.sdk.counter.ActivationCounter
import com.talvotix.sdk.counter.ActivationCounterType
import com.talvotix.sdk.counter.BonusCounterType
import com.talvotix.sdk.counter.BonusGrantCounter
import com.talvotix.sdk.counter.ClickCounter
import com.talvotix.sdk.counter.ClickCounterType
import com.talvotix.sdk.counter.CounterStorage
import com.talvotix.sdk.counter.EventCounter
import com.talvotix.sdk.counter.EventCounterType
import com.talvotix.sdk.counter.ImpressionCounter
import com.talvotix.sdk.counter.ImpressionCounterType
import com.talvotix.sdk.counter.NestedCampaignCounter
import com.talvotix.sdk.counter.NestedCounterType
import com.talvotix.sdk.counter.RewardCounterType
import com.talvotix.sdk.counter.RewardGrantCounter
import com.talvotix.sdk.counter.TempImpressionCounter
import com.talvotix.sdk.counter.TempImpressionCounterType
import com.talvotix.sdk.counter.keyCampaignTypePeriodLimit
import com.talvotix.sdk.model.Campaign
import com.talvotix.sdk.model.CampaignImpression
import com.talvotix.sdk.model.CampaignType
import com.talvotix.sdk.model.ILtoCampaign
import com.talvotix.sdk.model.ImpressionSource
import com.talvotix.sdk.model.ImpressionSource.SourceType
import com.talvotix.sdk.model.internal.FullLimitsModel
import com.talvotix.sdk.model.keyCampaignTypeWithSourceType
import com.talvotix.sdk.model.keyCampaignWithSourceType
import com.talvotix.sdk.model.toMillis
import com.talvotix.sdk.session.SessionStateOwner
import com.talvotix.sdk.session.isEmpty
import com.talvotix.sdk.session.onSessionStart
import java.util.concurrent.TimeUnit

/**
 * Placement sources skip impression limits, and their impressions do not increment the impression
 * or temporary counters.
 */
val ImpressionSource.hasImpressionLimits
    get() = when (type) {
        SourceType.EVENT, SourceType.TRIGGER -> true
        SourceType.PLACEMENT -> false
    }

/**
 * Records the campaigns handed out and counts what is done with them: impressions, clicks,
 * rewards, bonuses, nested campaigns and used products.
 */
internal class CampaignsTracker(
    private val storage: GeneralStorage,
    counterStorage: CounterStorage,
    private val ltoPrefs: LtoPrefsStorage,
    private val limitsHolder: LimitsHolder
) {
    val eventCounter = EventCounter(counterStorage)
    val activationCounter = ActivationCounter(ltoPrefs)
    private val impressionCounter = ImpressionCounter(counterStorage)
    private val clickCounter = ClickCounter(counterStorage)
    private val rewardCounter = RewardGrantCounter(counterStorage)
    private val bonusCounter = BonusGrantCounter(counterStorage)
    private val nestedCampaignCounter = NestedCampaignCounter(counterStorage)
    private val tempImpressionCounter = TempImpressionCounter(counterStorage)

    /**
     * Keyed by campaign name; holds the campaign before nested filtering, as passed to
     * trackCampaignRequest.
     */
    private val originalCampaigns = mutableMapOf<String, Campaign>()
    /**
     * Last request per campaign name, replaced by each new request for that name.
     */
    private val campaignRequests = mutableMapOf<String, CampaignImpression>()
    // Last campaign provided per type, in the order they were provided
    private val providedCampaigns = linkedMapOf<CampaignType, CampaignImpression>()
    // Kept in memory only, for intervals and period limits
    private val presentedImpressions = mutableListOf<PresentedCampaignImpression>()
    /**
     * Stays 0 until the first session start callback, so until then the session limit counts every
     * presented impression from limited sources.
     */
    private var sessionStartMillis = 0L

    /**
     * Set union of purchased in-app, purchased subscription and used free products, so a product
     * found in several sets appears once.
     */
    val allUsedProducts: Set<String>
        get() = storage.purchasedInAppProducts + storage.purchasedSubsProducts + storage.usedFreeProducts

    init {
        // A new app version starts its version counters from zero
        if (storage.sessionsPerVersion.isEmpty()) {
            // Only the event, impression and click counters have their version counts reset here.
            eventCounter.resetAll(EventCounterType.VERSION)
            impressionCounter.resetAll(ImpressionCounterType.VERSION)
            clickCounter.resetAll(ClickCounterType.VERSION)
        }
        // Session counter resets depend on this callback; the constructor does not run them
        // itself.
        SessionStateOwner.onSessionStart { onSessionStart() }
    }

    fun getNestedCampaignCounter() = nestedCampaignCounter

    fun getLastRequestedOriginalCampaign(campaignName: String) = originalCampaigns[campaignName]

    fun getLastCampaignRequest(campaignName: String) = campaignRequests[campaignName]

    /**
     * The original campaign is the one before its nested campaigns were filtered; re-tracking an
     * updated request without it keeps the stored original.
     */
    fun trackCampaignRequest(request: CampaignImpression, originalCampaign: Campaign? = null) {
        originalCampaign?.let { originalCampaigns[request.campaign.name] = it }
        campaignRequests[request.campaign.name] = request
        // Removing before putting moves the type to the end of the linked map. findImpression
        // scans from the end, so it prefers the most recently provided type.
        providedCampaigns.remove(request.campaign.type)
        providedCampaigns[request.campaign.type] = request
    }

    fun getLastProvidedImpression(type: CampaignType) = providedCampaigns[type]

    /**
     * Searches presented impressions from the newest, matching the source by the impression's
     * event name. Returns null when none was presented.
     */
    fun getLastImpression(type: CampaignType, campaignName: String, sourceName: String) =
        presentedImpressions.lastOrNull {
            it.impression.campaign.type == type && it.impression.campaign.name == campaignName && it.impression.eventName == sourceName
        }?.impression

    /**
     * Click, reward and bonus limits, and for event and trigger sources the impression limits of
     * the campaign and its type, temporary limits, the session limit and the intervals.
     */
    fun fitsLimits(campaign: Campaign, source: ImpressionSource, limits: FullLimitsModel): Boolean =
        !campaign.isExceedClickLimits(clickCounter.getValue(campaign.name, ClickCounterType.GLOBAL)) &&
            campaign.fitsRewardsGrantLimits(rewardCounter) && campaign.fitsBonusGrantLimits(bonusCounter) &&
            (!source.hasImpressionLimits || fitsImpressionLimits(campaign, source, limits))

    /**
     * Every check must pass. First come the campaign counts and period under the
     * campaign-and-source key. When the type has limits, the type counts, type period and
     * temporary limits follow. Then come the session limit over impressions from limited sources
     * since session start, and the global delay over all presented impressions. Last are the
     * same-type and rewarded intervals and, for LTO campaigns, the impressions per activation of
     * the offer, which must stay below the configured limit.
     */
    private fun fitsImpressionLimits(campaign: Campaign, source: ImpressionSource, limits: FullLimitsModel): Boolean {
        // One timestamp is shared by all the period and interval checks in this call.
        val now = System.currentTimeMillis()
        val campaignKey = keyCampaignWithSourceType(campaign.name, source.type)
        val typeKey = keyCampaignTypeWithSourceType(campaign.type, source.type)
        val campaignLimit = campaign.info.impressionLimit
        // When this campaign type has no type limits, all type-level checks pass.
        val typeLimits = limits.limits[campaign.type]
        val sameType = presentedImpressions.filter { it.impression.campaign.type == campaign.type }
        val rewarded = presentedImpressions.filter { it.impression.campaign.type == CampaignType.REWARDED_VIDEO }
        return fitsCounts(campaignKey, campaignLimit.globalLimit, campaignLimit.sessionLimit, campaignLimit.dailyLimit) &&
            fitsPeriod(presentedImpressions.filter { it.impression.keyCampaignBySourceType == campaignKey }, campaignLimit.periodLimit, campaignLimit.periodInMinutes, now) &&
            (typeLimits == null || fitsCounts(typeKey, typeLimits.globalLimit, typeLimits.sessionLimit, typeLimits.dailyLimit) &&
                fitsPeriod(presentedImpressions.filter { it.impression.keyCampaignTypeBySourceType == typeKey }, typeLimits.limitForPeriod, typeLimits.period, now) &&
                typeLimits.tempLimits.all {
                    // A temporary limit of 2 per period fails once its counter reads 2.
                    tempImpressionCounter.getValue(keyCampaignTypePeriodLimit(campaign.type, it.limitId), TempImpressionCounterType.PERIOD) < it.impressionsPerPeriod
                }) &&
            (limits.sessionLimit?.let { limit -> limit > presentedImpressions.count { it.timestamp >= sessionStartMillis && it.impression.source.hasImpressionLimits } } ?: true) &&
            fitsInterval(presentedImpressions, limits.globalDelay, now) &&
            fitsInterval(sameType, limits.sessionImpressionsInterval(campaign.type), now) &&
            fitsInterval(rewarded, limits.relativeImpressionInterval(campaign.type), now) &&
            ((campaign as? ILtoCampaign)?.let { lto ->
                lto.ltoContext.impressionLimitPerActivation?.let { it > ltoPrefs.getImpressionsPerActivation(lto.getOfferName()) }
            } ?: true)
    }

    /**
     * Each limit is a strict ceiling: a session limit of 3 with 3 counted fails, and a null limit
     * passes.
     */
    private fun fitsCounts(key: String, global: Int?, session: Int?, daily: Int?) =
        (global?.let { it > impressionCounter.getValue(key, ImpressionCounterType.GLOBAL) } ?: true) &&
            (session?.let { it > impressionCounter.getValue(key, ImpressionCounterType.SESSION) } ?: true) &&
            (daily?.let { it > impressionCounter.getValue(key, ImpressionCounterType.DAILY) } ?: true)

    /**
     * Counts impressions younger than the period. For a limit of 3 over 30 minutes with
     * impressions 5, 20 and 40 minutes old, 2 are counted and the check passes. A missing limit or
     * period passes.
     */
    private fun fitsPeriod(impressions: List<PresentedCampaignImpression>, limit: Int?, periodMinutes: Int?, now: Long) =
        limit == null || periodMinutes == null ||
            impressions.count { now - it.timestamp < TimeUnit.MINUTES.toMillis(periodMinutes.toLong()) } < limit

    /**
     * Fails while any of the given impressions is more recent than the interval; a null interval
     * passes.
     */
    private fun fitsInterval(impressions: List<PresentedCampaignImpression>, intervalSeconds: Double?, now: Long) =
        intervalSeconds == null || impressions.none { now - it.timestamp < intervalSeconds.toMillis }

    //region Tracking: each returns the impression of the campaign last provided, or null

    fun trackCampaignImpression(type: CampaignType): CampaignImpression? {
        // With nothing provided for the type, nothing is recorded or counted.
        val impression = providedCampaigns[type] ?: return null
        // Every impression goes into the in-memory list, placement ones included, so the global
        // and type intervals see them too.
        presentedImpressions.add(PresentedCampaignImpression(impression, System.currentTimeMillis()))
        if (impression.source.hasImpressionLimits) {
            // Incremented under both the campaign key and the type key, which fitsCounts reads
            // back.
            impressionCounter.incrementAll(impression.keyCampaignBySourceType)
            impressionCounter.incrementAll(impression.keyCampaignTypeBySourceType)
            // Every currently active temporary limit group has its period counter incremented for
            // this type.
            limitsHolder.getActiveTempLimits().forEach {
                tempImpressionCounter.increment(TempImpressionCounterType.PERIOD, keyCampaignTypePeriodLimit(type, it.groupId))
            }
        }
        (impression.campaign as? ILtoCampaign)?.let { ltoPrefs.incrementImpressionsPerActivation(it.getOfferName()) }
        return impression
    }

    /**
     * Product ids without a nested campaign in the impression are skipped. Matches increment the
     * nested counter under the nested campaign's name.
     */
    fun trackProductsImpression(type: CampaignType, productIds: List<String>) = providedCampaigns[type]?.also { impression ->
        productIds.mapNotNull { impression.nestedCampaign(it) }.forEach { nestedCampaignCounter.incrementAll(it.name) }
    }

    /**
     * The click counter is keyed by campaign name, the same key isExceedClickLimits is checked
     * with.
     */
    fun trackClick(type: CampaignType) = providedCampaigns[type]?.also { clickCounter.incrementAll(it.campaign.name) }

    fun trackRewardGranted(productId: String): CampaignImpression? {
        // The product is stored as used even when no provided impression holds it. In that case
        // null is returned and nothing is counted.
        storage.addUsedFreeProduct(productId)
        return findImpression(productId)?.also { rewardCounter.incrementAll(it.campaign.name) }
    }

    fun trackBonusGranted(productId: String): CampaignImpression? {
        storage.addUsedFreeProduct(productId)
        return findImpression(productId)?.also { bonusCounter.incrementAll(it.campaign.name) }
    }

    fun trackProductUsed(productId: String): CampaignImpression? {
        storage.addUsedFreeProduct(productId)
        return findImpression(productId)
    }

    /**
     * A purchase that starts a temporary limits group anew resets the group's period counters.
     */
    fun trackPurchase(productId: String, isSubscription: Boolean): CampaignImpression? {
        // The stored products feed allUsedProducts.
        if (isSubscription) storage.addPurchasedSubsProduct(productId) else storage.addPurchasedInAppProduct(productId)
        // Only groups for this product that are not already active get their period counters
        // reset, so a purchase inside a running group keeps its count.
        val activeGroups = limitsHolder.getActiveTempLimits().map { it.groupId }
        limitsHolder.getAllTempLimitsForProduct(productId)
            .filter { it.groupId !in activeGroups }
            .forEach { tempImpressionCounter.reset(TempImpressionCounterType.PERIOD, it.groupId) }
        storage.setProductReceiptDate(productId, System.currentTimeMillis())
        return findImpression(productId)
    }

    /**
     * Scans provided impressions backwards from the most recently provided type and returns the
     * first whose nested campaigns include the product.
     */
    private fun findImpression(productId: String) = providedCampaigns.values.lastOrNull { it.nestedCampaign(productId) != null }

    //endregion

    private fun onSessionStart() {
        // The same start time is reused below as the daily reset mark.
        sessionStartMillis = System.currentTimeMillis()
        eventCounter.resetAll(EventCounterType.SESSION)
        impressionCounter.resetAll(ImpressionCounterType.SESSION)
        clickCounter.resetAll(ClickCounterType.SESSION)
        rewardCounter.resetAll(RewardCounterType.SESSION)
        bonusCounter.resetAll(BonusCounterType.SESSION)
        nestedCampaignCounter.resetAll(NestedCounterType.SESSION)
        activationCounter.resetAll(ActivationCounterType.SESSION)
        // Daily counters reset only when the last reset was not today in local time, so at most
        // once per calendar day across sessions.
        if (!DateUtils.isToday(storage.lastDailyResetMillis)) {
            eventCounter.resetAll(EventCounterType.DAILY)
            impressionCounter.resetAll(ImpressionCounterType.DAILY)
            rewardCounter.resetAll(RewardCounterType.DAILY)
            bonusCounter.resetAll(BonusCounterType.DAILY)
            nestedCampaignCounter.resetAll(NestedCounterType.DAILY)
            activationCounter.resetAll(ActivationCounterType.DAILY)
            storage.lastDailyResetMillis = sessionStartMillis
        }
    }
}
