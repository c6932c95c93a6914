/*
 * Keeps the active limited-time offers, loaded from storage at construction, and publishes each
 * change through Rx subjects. activateCampaigns first completes expired offers, then activates
 * each LTO campaign whose trigger fits the event and whose limits pass. completeLtoCampaign
 * removes an offer and records the completion time that later gates reactivation. saveOffers
 * persists and emits the list and re-arms one timer for the earliest end.
 */
package com.talvotix.sdk.core.lto

import com.talvotix.sdk.core.CampaignsTracker
import com.talvotix.sdk.core.getSuitableTrigger
import com.talvotix.sdk.core.isMatchParams
import com.talvotix.sdk.counter.ActivationCounterType
import com.talvotix.sdk.counter.NestedCounterType
import com.talvotix.sdk.counter.keyCampaignWithTrigger
import com.talvotix.sdk.model.Campaign
import com.talvotix.sdk.model.ILtoCampaign
import com.talvotix.sdk.model.LtoInfo
import com.talvotix.sdk.model.Trigger
import com.talvotix.sdk.utils.Logger
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

/**
 * Activates LTO campaigns when their triggers fire and keeps the active offers until they expire
 * or are completed.
 */
internal class LtoCampaignManager(
    private val storage: LtoCampaignsStorage,
    private val prefs: LtoPrefsStorage,
    private val campaignsTracker: CampaignsTracker
) {
    /**
     * Replaced with a new list on each change, never changed in place; it may hold offers past
     * their end until they are completed.
     */
    private var activeOffers = storage.loadActiveOffers()

    private val offersSubject = BehaviorSubject.createDefault(activeOffers)
    private val offerAddedSubject = PublishSubject.create<LtoInfo>()
    private val offerUpdatedSubject = PublishSubject.create<LtoInfo>()
    private val offerRemovedSubject = PublishSubject.create<LtoInfo>()
    private val completeOfferSubject = PublishSubject.create<LtoInfo>()

    /**
     * Must stay above init: initializers run in order, so a null assigned later would overwrite
     * the timer that init schedules.
     */
    private var expiryTimer: Disposable? = null

    /**
     * Hides offers that are past their end but not yet completed.
     */
    val limitedOffers: List<LtoInfo>
        get() = activeOffers.filter { it.endTimeMillis > System.currentTimeMillis() }

    /**
     * Loaded offers already past their end are completed here, and their PublishSubject events go
     * out before anyone can subscribe.
     */
    init {
        completeExpiredOffers()
        scheduleExpiry()
    }

    fun observeLimitedOffers(): Observable<List<LtoInfo>> = offersSubject

    fun observeOfferAdded(): Observable<LtoInfo> = offerAddedSubject

    fun observeOfferUpdated(): Observable<LtoInfo> = offerUpdatedSubject

    fun observeOfferRemoved(): Observable<LtoInfo> = offerRemovedSubject

    fun observeCompleteOfferEvents(): Observable<LtoInfo> = completeOfferSubject

    fun getActiveOffer(name: String) = limitedOffers.firstOrNull { it.campaignName == name }

    /**
     * Active offers take their campaign from a newly loaded context; an offer whose campaign is
     * not in it keeps the stored one.
     */
    fun setupCampaigns(campaigns: List<Campaign>) {
        // An offer is kept as is when no campaign has its name or the match is not an
        // ILtoCampaign; the list is saved even when nothing changed.
        activeOffers = activeOffers.map { offer ->
            val campaign = campaigns.firstOrNull { it.name == offer.campaignName } as? ILtoCampaign ?: return@map offer
            offer.copy(campaign = campaign).also { offerUpdatedSubject.onNext(it) }
        }
        saveOffers()
    }

    /**
     * The campaigns are those that pass the campaign filters.
     */
    fun activateCampaigns(event: String, params: Map<String, Any>?, campaigns: List<Campaign>) {
        // Expired offers go first, so they no longer block reactivation and their completion time
        // is already in prefs.
        completeExpiredOffers()
        val now = System.currentTimeMillis()
        val activated = campaigns.mapNotNull { campaign ->
            val ltoCampaign = campaign as? ILtoCampaign ?: return@mapNotNull null
            val trigger = ltoCampaign.getSuitableTrigger(event)?.takeIf { it.isMatchParams(params) } ?: return@mapNotNull null
            if (getActiveOffer(campaign.name) != null || !fitsActivationLimits(ltoCampaign, trigger, now)) return@mapNotNull null
            activate(campaign, ltoCampaign, trigger, now)
        }
        // activate does not save, so one save covers the whole batch.
        if (activated.isNotEmpty()) saveOffers()
    }

    /**
     * Searches activeOffers, not limitedOffers, so offers past their end can still be completed,
     * as completeExpiredOffers needs; an unknown name does nothing.
     */
    fun completeLtoCampaign(name: String) {
        val offer = activeOffers.firstOrNull { it.campaignName == name } ?: return
        Logger.log("LtoCampaignManager: complete offer $name")
        activeOffers = activeOffers - offer
        prefs.setLastCompletionTime(name, System.currentTimeMillis())
        offerRemovedSubject.onNext(offer)
        completeOfferSubject.onNext(offer)
        saveOffers()
    }

    private fun fitsActivationLimits(campaign: ILtoCampaign, trigger: Trigger, now: Long): Boolean {
        val name = campaign.getOfferName()
        val triggerKey = keyCampaignWithTrigger(name, trigger.id)
        val counter = campaignsTracker.activationCounter
        // The period count starts again once the period since the last activation has passed
        trigger.activationPeriodInMinutes?.let {
            // E.g. a period of 60 minutes with the last activation 90 minutes ago gives 5_400_000
            // > 3_600_000, so the PERIOD count restarts at zero, even if a later check fails.
            if (now - prefs.getLastActivationTime(name) > TimeUnit.MINUTES.toMillis(it)) counter.reset(ActivationCounterType.PERIOD, triggerKey)
        }
        val context = campaign.ltoContext
        // Each cap passes while its counter is below it; reactivation waits delay ms after the
        // last completion, e.g. completed at 10_000 with delay 5_000 allows activation from 15_000
        // on.
        return fits(context.activationLimit, counter.getValue(name, ActivationCounterType.GLOBAL)) &&
            fits(context.dailyActivationLimit, counter.getValue(name, ActivationCounterType.DAILY)) &&
            fits(trigger.activationGlobalLimit, counter.getValue(triggerKey, ActivationCounterType.GLOBAL)) &&
            fits(trigger.activationSessionLimit, counter.getValue(triggerKey, ActivationCounterType.SESSION)) &&
            fits(trigger.activationDailyLimit, counter.getValue(triggerKey, ActivationCounterType.DAILY)) &&
            fits(trigger.activationPeriodLimit, counter.getValue(triggerKey, ActivationCounterType.PERIOD)) &&
            now >= prefs.getLastCompletionTime(name) + (context.delay ?: 0L) &&
            (context.finishAt?.let { now < it } ?: true)
    }

    /**
     * Null passes; limit 3 passes count 2 but not 3; limit 0 never passes.
     */
    private fun fits(limit: Int?, value: Int) = limit?.let { it > value } ?: true

    /**
     * Resets the per-activation counters in prefs and each nested campaign's ACTIVATION counter;
     * the offer takes the first spot, or an empty name and a null image when there are no spots.
     */
    private fun activate(campaign: Campaign, ltoCampaign: ILtoCampaign, trigger: Trigger, now: Long): LtoInfo {
        val name = campaign.name
        Logger.log("LtoCampaignManager: activate offer $name by ${trigger.id}")
        campaignsTracker.activationCounter.incrementAll(name)
        campaignsTracker.activationCounter.incrementAll(keyCampaignWithTrigger(name, trigger.id))
        prefs.setLastActivationTime(name, now)
        prefs.resetCountersPerActivation(name)
        campaign.nestedCampaigns?.forEach { campaignsTracker.getNestedCampaignCounter().reset(NestedCounterType.ACTIVATION, it.name) }
        val spot = ltoCampaign.ltoContext.spots.firstOrNull()
        val offer = LtoInfo(name, spot?.name ?: "", spot?.image, now, ltoCampaign, ltoCampaign.ltoContext.finishAt, trigger.isPriorityLaunch, trigger.id)
        activeOffers = activeOffers + offer
        offerAddedSubject.onNext(offer)
        return offer
    }

    private fun completeExpiredOffers() {
        val now = System.currentTimeMillis()
        activeOffers.filter { it.endTimeMillis <= now }.forEach { completeLtoCampaign(it.campaignName) }
    }

    private fun saveOffers() {
        storage.saveOffers(activeOffers)
        offersSubject.onNext(activeOffers)
        scheduleExpiry()
    }

    /**
     * Disposes the old timer so only one is pending; the timer completes expired offers on the
     * main thread, and their save re-arms it.
     */
    private fun scheduleExpiry() {
        expiryTimer?.dispose()
        val nextEnd = activeOffers.minOfOrNull { it.endTimeMillis } ?: return
        expiryTimer = Completable.timer(nextEnd - System.currentTimeMillis(), TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { completeExpiredOffers() }
    }
}
