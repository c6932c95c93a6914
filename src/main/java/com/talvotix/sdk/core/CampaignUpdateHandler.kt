/*
 * Re-checks which nested campaigns of each subscribed campaign are active whenever an input they
 * depend on changes, and pushes the rebuilt campaign to subscribers of that name. Triggers are a
 * change in any of the four status properties, foreground, product use and a new package install.
 * Each check compares the fresh nested list with the one in the last tracked request, records the
 * rebuilt campaign as the new last request and emits it through one shared subject.
 */
package com.talvotix.sdk.core

import android.content.Context
import com.talvotix.sdk.core.lto.LtoCampaignManager
import com.talvotix.sdk.model.Campaign
import com.talvotix.sdk.model.ILtoCampaign
import com.talvotix.sdk.model.config.AuthorizationStatus
import com.talvotix.sdk.model.config.InAppStatus
import com.talvotix.sdk.model.config.SubscriptionState
import com.talvotix.sdk.utils.Logger
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

internal class CampaignUpdateHandler(
    private val context: Context,
    private val campaignsTracker: CampaignsTracker,
    private val ltoCampaignManager: LtoCampaignManager,
    storage: GeneralStorage
) {

    /**
     * Initial values come from storage without running the setters; after that only a real change
     * triggers a re-check, and the field is set before the check so it sees the new value.
     */
    var subscriptionStatus: SubscriptionState = SubscriptionState.fromValue(storage.subscriptionState)
        set(value) {
            val status = field
            field = value
            if (status != value) checkActiveCampaignsUpdate()
        }
    var inAppStatus: InAppStatus = InAppStatus.fromValue(storage.inAppStatus)
        set(value) {
            val status = field
            field = value
            if (status != value) checkActiveCampaignsUpdate()
        }
    var authorizationStatus: AuthorizationStatus = AuthorizationStatus.fromValue(storage.authorizationStatus)
        set(value) {
            val status = field
            field = value
            if (status != value) checkActiveCampaignsUpdate()
        }
    var referrerId: String? = storage.referrerId
        set(value) {
            val previous = field
            field = value
            if (previous != value) checkActiveCampaignsUpdate()
        }

    private val updateSubject: Subject<Campaign> = PublishSubject.create<Campaign>()
    /**
     * A set, so subscribing the same name twice keeps one entry and a single unsubscribe stops
     * updates for every stream of that name.
     */
    private val activeCampaigns = mutableSetOf<String>()

    fun subscribeCampaignUpdates(campaignName: String): Observable<Campaign> {
        activeCampaigns.add(campaignName)
        // The subject is a PublishSubject, so a stream sees only updates emitted after it
        // subscribes.
        return updateSubject.filter { it.name == campaignName }
    }

    fun unsubscribeCampaignUpdates(campaignName: String) {
        activeCampaigns.remove(campaignName)
    }

    fun onForeground() {
        checkActiveCampaignsUpdate()
    }

    fun onProductUsed(productId: String) {
        Logger.log("CampaignUpdateHandler: onProductUsed() productId=$productId")
        checkActiveCampaignsUpdate()
    }

    fun onNewPackageInstall(packageName: String) {
        Logger.log("CampaignUpdateHandler: onNewPackageInstall() packageName=$packageName")
        checkActiveCampaignsUpdate()
    }

    // Re-evaluates nested campaigns of subscribed campaigns and emits those whose content changed
    private fun checkActiveCampaignsUpdate() {
        // A campaign with no tracked original or request is skipped; later names are still checked.
        for (campaignName in activeCampaigns) {
            val originalCampaign = campaignsTracker.getLastRequestedOriginalCampaign(campaignName) ?: continue
            val lastCampaignRequest = campaignsTracker.getLastCampaignRequest(campaignName) ?: continue
            val nestedCampaigns = originalCampaign.getActiveNestedCampaigns(
                context,
                campaignsTracker.getNestedCampaignCounter(),
                campaignsTracker.allUsedProducts,
                subscriptionStatus,
                inAppStatus,
                authorizationStatus,
                referrerId
            )
            // Runs on every pass where an LTO campaign has no active nested campaign left, not
            // just the first.
            if (originalCampaign is ILtoCampaign && nestedCampaigns.isEmpty()) {
                ltoCampaignManager.completeLtoCampaign(originalCampaign.getOfferName())
            }
            if (nestedCampaigns != lastCampaignRequest.campaign.nestedCampaigns) {
                val updatedCampaign = originalCampaign.copyCampaign(nestedCampaigns.toMutableList())
                // Storing the updated request makes it the baseline for the next comparison, so
                // the same change is emitted only once.
                campaignsTracker.trackCampaignRequest(lastCampaignRequest.copy(campaign = updatedCampaign))
                Logger.log("CampaignUpdateHandler: update event")
                updateSubject.onNext(updatedCampaign)
            }
        }
    }
}
