/*
 * Exposes the Talvotix SDK client through plain types: callers pass JSON strings and integer
 * campaign types, which are parsed with Gson or mapped to SDK types, and results come back as JSON
 * strings or GDF model objects. One shared instance holds the client, a slot for each callback and
 * the last campaign seen for each campaign type. init must run first: it builds the client, copies
 * some stored settings into it and subscribes to SDK streams. Those streams forward each event to
 * whichever callback is registered when it arrives. Most other members read talvotixClient, which
 * throws until init has created the client.
 */
package com.talvotix.android.plugin

import android.app.Application
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talvotix.sdk.utils.Logger
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.net.Uri
import com.talvotix.android.plugin.callbacks.OnAuthorizationStatusChangeCallback
import com.talvotix.android.plugin.callbacks.OnInAppStatusChangeCallback
import com.talvotix.android.plugin.callbacks.OnPurchasedProductsChangeCallback
import com.talvotix.android.plugin.callbacks.OnReferrerChangeCallback
import com.talvotix.android.plugin.callbacks.OnSessionChangeCallback
import com.talvotix.android.plugin.callbacks.OnSubscriptionStatusChangeCallback
import com.talvotix.android.plugin.model.GDFAdMediation
import com.talvotix.android.plugin.model.GDFApplovinImpression
import com.talvotix.android.plugin.model.GDFBonusInfo
import com.talvotix.android.plugin.model.GDFCampaignType
import com.talvotix.android.plugin.model.GDFContentItem
import com.talvotix.android.plugin.model.GDFIronSourceImpression
import com.talvotix.android.plugin.model.GDFLimits
import com.talvotix.android.plugin.model.campaigns.GDFBannerCampaign
import com.talvotix.android.plugin.model.campaigns.GDFBonusCampaign
import com.talvotix.android.plugin.model.campaigns.GDFCampaign
import com.talvotix.android.plugin.model.campaigns.GDFCampaignProduct
import com.talvotix.android.plugin.model.campaigns.GDFInAppCampaign
import com.talvotix.android.plugin.model.campaigns.GDFInterstitialCampaign
import com.talvotix.android.plugin.model.campaigns.GDFMixedCampaign
import com.talvotix.android.plugin.model.campaigns.GDFNotificationCampaign
import com.talvotix.android.plugin.model.campaigns.GDFPromoCampaign
import com.talvotix.android.plugin.model.campaigns.GDFRewardedVideoCampaign
import com.talvotix.android.plugin.model.campaigns.GDFSubscriptionCampaign
import com.talvotix.android.plugin.model.mapToGDFContent
import com.talvotix.android.plugin.model.mapToGDFLimits
import com.talvotix.android.plugin.model.mapType
import com.talvotix.android.plugin.model.lto.GDFLtoInfo
import com.talvotix.android.plugin.utils.updateCurrentLocale
import com.talvotix.sdk.Talvotix
import com.talvotix.sdk.TalvotixConfig
import com.talvotix.sdk.analytics.model.ProductInfo
import com.talvotix.sdk.model.AnalyticsConfiguration
import com.talvotix.sdk.model.Campaign
import com.talvotix.sdk.model.ContextSyncTime
import com.talvotix.sdk.model.CampaignImpression
import com.talvotix.sdk.model.BannerCampaign
import com.talvotix.sdk.model.BonusCampaign
import com.talvotix.sdk.model.InAppCampaign
import com.talvotix.sdk.model.InterstitialCampaign
import com.talvotix.sdk.model.MixedCampaign
import com.talvotix.sdk.model.NotificationCampaign
import com.talvotix.sdk.model.PromoCampaign
import com.talvotix.sdk.model.RewardedVideoCampaign
import com.talvotix.sdk.model.SubscriptionCampaign
import com.talvotix.sdk.model.config.AuthorizationStatus
import com.talvotix.sdk.model.config.InAppStatus
import com.talvotix.sdk.model.config.MediaSource
import com.talvotix.sdk.model.config.SubscriptionState
import com.talvotix.sdk.network.Environment
import com.talvotix.sdk.session.SessionStateOwner
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * Parses a JSON object into a map. On malformed input it logs the raw string and returns null
 * instead of throwing. Gson's untyped mapping turns JSON numbers into Double, so {"level":3}
 * arrives as 3.0.
 */
internal fun Gson.parseMapFromString(json: String): Map<String, Any>? {
    return try {
        return fromJson(json, object : TypeToken<Map<String, Any>>() {}.type)
    }catch (ex: Exception){
        Logger.logError("Can't parse map from json string: $json", ex)
        return null
    }
}

private inline fun <reified T> Gson.parseArray(json: String): List<T>? {
    return try {
        return fromJson(json, object : TypeToken<List<T>>() {}.type)
    }catch (ex: Exception){
        Logger.logError("Can't parse list of objects from json string: $json", ex)
        return null
    }
}

/**
 * A null map becomes the literal "{}", so callers always receive a JSON object and never the text
 * null.
 */
internal fun Map<String, Any>?.getJsonString(): String {
    if (this == null) return "{}"
    return Gson().toJson(this)
}

/**
 * Returns null and logs when the string does not parse into classOfT, so callers must handle a
 * missing result.
 */
internal fun <T> Gson.parseJsonString(jsonString: String, classOfT: Class<T>): T? {
    return try {
        return fromJson(jsonString, classOfT)
    }catch (ex: Exception){
        Logger.logError("Can't parse json string: $jsonString", ex)
        return null
    }
}

/**
 * A new Gson is created on each call. An empty list serialises to "[]".
 */
internal fun List<Any>.getJsonString(): String {
    return Gson().toJson(this)
}

/**
 * Reads the current configuration on each access, so it follows rotations that happen after init.
 */
private val Application.currentOrientation: Int
    get() = resources.configuration.orientation


class TalvotixManager {

    private var application: Application? = null

    /**
     * @property client Core sdk logic entry point
     */
    private var client: Talvotix? = null
    /**
     * Throws IllegalStateException through error() while client is null, that is, for every access
     * before init.
     */
    private val talvotixClient: Talvotix
        get() = this.client ?: error("Talvotix client was not initialized.")

    // Callbacks
    private var featureUpdateCallback: OnFeaturesUpdateCallback? = null
    private var configLoadedCallback: OnConfigLoadedCallback? = null
    private var ltoUpdateCallback: OnLtoUpdateCallback? = null
    private var ltoCompleteCallback: OnLtoCompleteCallback? = null
    private var offerAddedCallback: OnOfferAddedCallback? = null
    private var offerUpdatedCallback: OnOfferUpdatedCallback? = null
    private var offerRemovedCallback: OnOfferRemovedCallback? = null
    private var sessionChangeCallback: OnSessionChangeCallback? = null
    private var subscriptionStatusCallback: OnSubscriptionStatusChangeCallback? = null
    private var inAppStatusCallback: OnInAppStatusChangeCallback? = null
    private var authorizationStatusCallback: OnAuthorizationStatusChangeCallback? = null
    private var referrerCallback: OnReferrerChangeCallback? = null
    private var purchasedProductsCallback: OnPurchasedProductsChangeCallback? = null
    private var foregroundStateCallback: OnForegroundStateChangeCallback? = null
    /**
     * Keyed by campaign name, so each name has at most one active campaign-update subscription
     * that can be disposed.
     */
    private var campaignUpdateDisposables: MutableMap<String, Disposable> = mutableMapOf()

    /**
     * Returns false before init because application is still null.
     */
    val isPortraitOrientation: Boolean
        get() = application?.let { it.currentOrientation == ORIENTATION_PORTRAIT } ?: false

    /**
     * Holds one campaign per GDFCampaignType. A newer campaign of the same type, from
     * provideCampaignFor or a campaign-update subscription, replaces the older one.
     */
    private val currentCampaigns: MutableMap<GDFCampaignType, Campaign> = mutableMapOf()

    /**
     * The value is stored first and then forwarded. Null is stored but not forwarded, because "?:
     * return" exits, so the client keeps its previous environment.
     */
    var environment: Environment? = null
        set(value) {
            field = value
            talvotixClient.environment = value ?: return
        }
    /**
     * Same pattern as environment: null is kept locally and the client's subscription status is
     * left unchanged.
     */
    var subscriptionStatus: SubscriptionState? = null
        set(value) {
            field = value
            talvotixClient.subscriptionStatus = value ?: return
        }
    /**
     * Read live from the client on each access; nothing is cached here.
     */
    val inAppStatus: InAppStatus
        get() = talvotixClient.inAppStatus
    /**
     * Same pattern as environment: null is kept locally and the client's authorization status is
     * left unchanged.
     */
    var authorizationStatus: AuthorizationStatus? = null
        set(value) {
            field = value
            talvotixClient.authorizationStatus = value ?: return
        }
    /**
     * The default of true is what init copies into a new client unless it was changed beforehand.
     */
    var isLoggingEnabled: Boolean = true
        set(value) {
            field = value
            talvotixClient.isLoggingEnabled = value
        }
    /**
     * Unlike environment and the status fields, init does not copy this value or adjustId into the
     * client.
     */
    var referrerId: String? = null
        set(value) {
            field = value
            talvotixClient.referrerId = value
        }
    var adjustId: String? = null
        set(value) {
            field = value
            talvotixClient.adjustId = value
        }

    /**
     * init does not copy this value into the client, so the client gets it only from this setter.
     */
    var isGdprGranted: Boolean = false
        set(value) {
            field = value
            talvotixClient.isGdprGranted = value
        }

    /**
     * init does not copy this value into the client either. Null is forwarded as is.
     */
    var firebaseAppInstanceId: String? = null
        set(value) {
            field = value
            talvotixClient.firebaseAppInstanceId = value
        }

    /**
     * Maps each SDK product to GDFCampaignProduct and returns them as a JSON array, or "[]" when
     * there are none.
     */
    val inAppProducts: String
        get() = talvotixClient.inappProducts.map {
            GDFCampaignProduct.from(it)
        }.getJsonString()

    val subscriptionProducts: String
        get() = talvotixClient.subscriptionProducts.map {
            GDFCampaignProduct.from(it)
        }.getJsonString()

    val clientId: String
        get() = talvotixClient.clientId

    /**
     * Converts the client's limits through mapToGDFLimits on each read.
     */
    val limits: GDFLimits
        get() {
            val limit = talvotixClient.limits
            return limit.mapToGDFLimits
        }

    /**
     * Checks the raw field instead of talvotixClient, so it can be read before init without
     * throwing.
     */
    val isInitialized: Boolean
        get() = this.client != null

    /**
     * Uses the nullable client, so it returns null before init instead of throwing.
     */
    val contextSyncTime: ContextSyncTime?
        get() = this.client?.contextSyncTime

    val sessionNumber: Int
        get() = talvotixClient.sessionNumber

    /**
     * Every call returns the same manager, so the client, callbacks and cached campaigns are kept.
     */
    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so the first call from any thread creates the
         * only instance.
         */
        private val sharedManager by lazy { TalvotixManager() }

        @JvmStatic
        fun getInstance(): TalvotixManager {
            return sharedManager
        }
    }

    /**
     * @method init
     * @description SDK core initialization.
     * @param appName Name of the application
     */
    fun init(application: Application, appName: String, defaultConfig: String, clientId: String? = null) {
        // Set even on a repeat call, so a second init replaces the Application used for
        // orientation, locale and links but keeps the first client.
        this.application = application
        if (this.isInitialized) {
            Logger.log("Talvotix sdk already initialized.")
            return
        }
        // After this line talvotixClient stops throwing, and the copies below push the stored
        // settings into the new client.
        this.client = Talvotix(application, TalvotixConfig(appName, defaultConfig, clientId))
        this.environment?.let { this.client?.environment = it }
        this.subscriptionStatus?.let { this.client?.subscriptionStatus = it }
        this.authorizationStatus?.let { this.client?.authorizationStatus = it }
        this.client?.isLoggingEnabled = this.isLoggingEnabled
        // Observers must be attached after the client exists, because every observe method reads
        // talvotixClient.
        this.initObservers()
        Logger.log("Talvotix sdk initialization complete.")
    }

    /**
     * The subscriptions made here are never disposed, so they last as long as the client.
     */
    private fun initObservers() {
        this.observeConfigLoaded()
        this.observeFeaturesUpdate()
        this.observeLtoEvents()
        this.observeSessionChanges()
        this.observeFiltersChanges()
    }

    private fun observeFiltersChanges() {
        // observeOn moves each status callback onto the Android main thread, whatever thread the
        // SDK emits on.
        talvotixClient.observeSubscriptionStatusChanged().observeOn(AndroidSchedulers.mainThread()).subscribe {
            this.subscriptionStatusCallback?.onChange()
        }
        talvotixClient.observeInAppStatusChanged().observeOn(AndroidSchedulers.mainThread()).subscribe {
            this.inAppStatusCallback?.onChange()
        }
        talvotixClient.observeAuthorizationStatusChanged().observeOn(AndroidSchedulers.mainThread()).subscribe {
            this.authorizationStatusCallback?.onChange()
        }
        talvotixClient.observeReferrerChanged().observeOn(AndroidSchedulers.mainThread()).subscribe {
            this.referrerCallback?.onChange()
        }
        talvotixClient.observePurchasedProductsChanged().observeOn(AndroidSchedulers.mainThread()).subscribe {
            this.purchasedProductsCallback?.onChange()
        }
        // This stream comes from SessionStateOwner, not from the client, and passes true or false
        // for foreground state.
        SessionStateOwner.observeForegroundStateChanges().observeOn(AndroidSchedulers.mainThread()).subscribe {
            this.foregroundStateCallback?.onChange(it)
        }
    }

    private fun observeConfigLoaded() {
        Logger.log("Observe Config Loaded.")
        // The callback slot is read on each emission, so a callback set after init still receives
        // later loads.
        this.talvotixClient.observeConfigLoaded().observeOn(AndroidSchedulers.mainThread()).subscribe {
            this.configLoadedCallback?.onLoaded()
        }
    }

    private fun observeFeaturesUpdate() {
        Logger.log("Observe Features Update.")
        this.talvotixClient.features.observeUpdate().observeOn(AndroidSchedulers.mainThread()).subscribe {
            this.featureUpdateCallback?.onUpdate()
        }
    }

    private fun observeLtoEvents() {
        Logger.log("Observe Lto Events.")
        // The limited-offer streams have no observeOn, so their callbacks run on whatever thread
        // the SDK emits on. The list is mapped to GDFLtoInfo only when a callback is set.
        this.talvotixClient.observeLimitedOffers().subscribe { list ->
            Logger.log("Action: update active lto count=" + list.size)
            this.ltoUpdateCallback?.let { callback ->
                val gdfList = list.map { GDFLtoInfo.from(it) }
                callback.onUpdate(gdfList.getJsonString())
            }
        }
        // Each completed offer is serialised as a single JSON object, not an array.
        this.talvotixClient.observeCompleteOfferEvents().subscribe { limitedOfferInfo ->
            Logger.log("Action: completed lto " + limitedOfferInfo.campaignName)
            this.ltoCompleteCallback?.let { callback ->
                callback.onComplete(Gson().toJson(GDFLtoInfo.from(limitedOfferInfo)))
            }
        }
        this.talvotixClient.observeOfferAdded().subscribe { info ->
            Logger.log("Action: LTO offer added: " + info.campaignName)
            this.offerAddedCallback?.let { callback ->
                callback.onAdded(Gson().toJson(GDFLtoInfo.from(info)))
            }
        }
        this.talvotixClient.observeOfferUpdated().subscribe { info ->
            Logger.log("Action: LTO offer updated: " + info.campaignName)
            this.offerUpdatedCallback?.let { callback ->
                callback.onUpdated(Gson().toJson(GDFLtoInfo.from(info)))
            }
        }
        this.talvotixClient.observeOfferRemoved().subscribe { info ->
            Logger.log("Action: LTO offer removed: " + info.campaignName)
            this.offerRemovedCallback?.let { callback ->
                callback.onRemoved(Gson().toJson(GDFLtoInfo.from(info)))
            }
        }
    }

    private fun observeSessionChanges() {
        Logger.log("Observe Session Changes.")
        // Passes the new session number straight to the callback on the main thread.
        this.talvotixClient.observeSessionNumberChanged().observeOn(AndroidSchedulers.mainThread()).subscribe {
            this.sessionChangeCallback?.onChange(it)
        }
    }

    fun setup() {
        Logger.log("Setup.")
        this.talvotixClient.initialSetup()
    }

    fun update() {
        Logger.log("Update.")
        this.talvotixClient.update()
    }

    fun resetAndForceUpdate() {
        Logger.log("resetAndForceUpdate.")
        this.talvotixClient.resetAndForceUpdate()
    }

    fun reset() {
        Logger.log("Reset.")
        this.talvotixClient.resetState()
    }

    fun tweakAnalyticsConfig(groupSize: Int, syncInterval: Int) {
        Logger.log("Tweak Analytics Config: groupSize=" + groupSize + "; syncInterval=" + syncInterval + ".")
        // Both values go into AnalyticsConfiguration in this order. resetAnalyticsConfig asks the
        // client to reset the analytics configuration.
        this.talvotixClient.tweakAnalyticsConfig(AnalyticsConfiguration(groupSize, syncInterval))
    }

    fun resetAnalyticsConfig() {
        Logger.log("Reset Analytics Config.")
        this.talvotixClient.resetAnalyticsConfig()
    }

    fun tweakCurrentLocale(languageTag: String) {
        Logger.log("Tweak Current Locale: language=" + languageTag + ".")
        // Does nothing before init because application is null.
        this.application?.let { it.updateCurrentLocale(languageTag) }
    }

    fun setConfigLoadedCallback(callback: OnConfigLoadedCallback) {
        Logger.log("Set Config Loaded Callback.")
        this.configLoadedCallback = callback
    }

    // region Game configuration

    fun setMediaSource(network: String?, campaign: String?, adGroup: String?) {
        Logger.log("Set Media Source: network=" + network + "; campaign=" + campaign + "; adGroup=" + adGroup + ".")
        this.talvotixClient.setMediaSource(MediaSource(network, campaign, adGroup))
    }

    fun setGameMode(mode: String) {
        Logger.log("Set Game Mode: mode=$mode.")
        this.talvotixClient.setGameMode(mode)
    }

    fun setGameLevel(level: Int) {
        Logger.log("Set Game Level: level=$level.")
        this.talvotixClient.setGameLevel(level)
    }

    fun setGameMaxLevel(level: Int) {
        Logger.log("Set Game Max Level: level=$level.")
        this.talvotixClient.setGameMaxLevel(level)
    }

    fun setUserEmail(email: String) {
        Logger.log("Set User Email: email=$email.")
        this.talvotixClient.setUserEmail(email)
    }

    // endregion Game configuration

    // region Features
    fun setOnFeaturesUpdateCallback(callback: OnFeaturesUpdateCallback) {
        Logger.log("Set Features Update Callback.")
        this.featureUpdateCallback = callback
    }

    fun getAllFeatures(): String = talvotixClient.features.getAllFeatures().getJsonString()

    fun getAllDefaultFeatures(): String = talvotixClient.features.getAllDefaultFeatures().getJsonString()

    // endregion Features

    // region Lto

    fun setLtoUpdateCallback(callback: OnLtoUpdateCallback) {
        Logger.log("Set Lto Update Callback.")
        this.ltoUpdateCallback = callback
    }

    fun setLtoCompleteCallback(callback: OnLtoCompleteCallback) {
        Logger.log("Set Lto Complete Callback.")
        this.ltoCompleteCallback = callback
    }

    fun setOfferAddedCallback(callback: OnOfferAddedCallback) {
        Logger.log("Set Offer Added Callback.")
        this.offerAddedCallback = callback
    }

    fun setOfferUpdatedCallback(callback: OnOfferUpdatedCallback) {
        Logger.log("Set Offer Updated Callback.")
        this.offerUpdatedCallback = callback
    }

    fun setOfferRemovedCallback(callback: OnOfferRemovedCallback) {
        Logger.log("Set Offer Removed Callback.")
        this.offerRemovedCallback = callback
    }

    fun setSessionChangeCallback(callback: OnSessionChangeCallback) {
        Logger.log("Set Session Change Callback.")
        this.sessionChangeCallback = callback
    }

    fun setSubscriptionStatusChangeCallback(callback: OnSubscriptionStatusChangeCallback) {
        Logger.log("Set Subscription Status Change Callback.")
        this.subscriptionStatusCallback = callback
    }

    fun setInAppStatusChangeCallback(callback: OnInAppStatusChangeCallback) {
        Logger.log("Set InApp Status Change Callback.")
        this.inAppStatusCallback = callback
    }

    fun setAuthorizationStatusChangeCallback(callback: OnAuthorizationStatusChangeCallback) {
        Logger.log("Set Authorization Status Change Callback.")
        this.authorizationStatusCallback = callback
    }

    fun setReferrerChangeCallback(callback: OnReferrerChangeCallback) {
        Logger.log("Set Referrer Change Callback.")
        this.referrerCallback = callback
    }

    fun setPurchasedProductsChangeCallback(callback: OnPurchasedProductsChangeCallback) {
        Logger.log("Set Purchased Products Change Callback.")
        this.purchasedProductsCallback = callback
    }

    fun setForegroundStateChangeCallback(callback: OnForegroundStateChangeCallback) {
        Logger.log("Set Foreground State Change Callback.")
        this.foregroundStateCallback = callback
    }

    fun getActiveLtoOffers(): String = talvotixClient.limitedOffers.map { GDFLtoInfo.from(it) }.getJsonString()

    fun completeOffer(offerName: String) {
        Logger.log("Complete Offer: offerName=" + offerName + ".")
        this.talvotixClient.completeOffer(offerName)
    }

    // endregion Lto

    //region Campaigns

    fun getLastImpression(campaignType: Int, campaignName: String, event: String): CampaignImpression? {
        // The integer is converted to GDFCampaignType and then to the SDK type through mapType.
        // The two trailing arguments are always null here.
        return this.talvotixClient.getLastImpression(
            GDFCampaignType.from(campaignType).mapType,
            campaignName,
            event,
            null,
            null
        )
    }

    fun subscribeCampaignUpdates(campaignName: String, callback: OnCampaignUpdateCallback) {
        Logger.log("Subscribe Campaign Updates: campaignName=" + campaignName + ".")
        // Any earlier subscription for the same name is disposed first, so subscribing twice to
        // "sale" leaves one live subscription and one callback.
        this.campaignUpdateDisposables[campaignName]?.dispose()

        this.campaignUpdateDisposables[campaignName] =
            this.talvotixClient.subscribeCampaignUpdates(campaignName).subscribe {
                val campaignType = GDFCampaignType.from(it.type)
                this.currentCampaigns[campaignType] = it
                callback.onUpdate(campaignType.value, campaignName)
            }
    }

    fun unsubscribeCampaignUpdates(campaignName: String) {
        Logger.log("Unsubscribe Campaign Updates: campaignName=" + campaignName + ".")
        // The disposed entry stays in the map. A later subscribe disposes it again, which an
        // RxJava Disposable treats as a no-op.
        this.campaignUpdateDisposables[campaignName]?.dispose()
        this.talvotixClient.unsubscribeCampaignUpdates(campaignName)
    }

    fun hasProcessedPurchase(product: String) = talvotixClient.hasProcessedPurchase(product)

    fun provideCampaignFor(event: String, params: String? = null, silent: Boolean = false): GDFCampaign? {
        Logger.log("Provide Campaign For: event=" + event + "; params=" + params + "; silent=" + silent)
        // Malformed params JSON is logged and becomes a null map, so the request still goes out
        // without parameters.
        val paramsMap = params?.let { Gson().parseMapFromString(it) }
        // A returned campaign is cached under its type before being wrapped. When the client
        // returns null, nothing is cached and null is returned.
        return this.talvotixClient.campaign(event, paramsMap, silent)?.let {
            val campaignType = GDFCampaignType.from(it.type)
            this.currentCampaigns[campaignType] = it
            GDFCampaign.from(it)
        }
    }

    fun isCampaignAvailable(campaignName: String, event: String, params: String? = null): Boolean {
        Logger.log("Is Campaign Available: campaign=" + campaignName + "; event=" + event + "; params=" + params)
        val paramsMap = params?.let { Gson().parseMapFromString(it) }
        // Same parsing as provideCampaignFor, but it only asks about availability and neither
        // caches nor returns a campaign.
        return this.talvotixClient.isCampaignAvailableFor(campaignName, event, paramsMap)
    }

    fun getCurrentInterstitialCampaign(): GDFInterstitialCampaign? {
        // Returns null when no campaign is cached for the type or when the cached one is not an
        // InterstitialCampaign.
        return (this.currentCampaigns[GDFCampaignType.Interstitial] as? InterstitialCampaign)?.let {
            GDFInterstitialCampaign.from(
                it
            )
        }
    }

    fun getCurrentSubscriptionCampaign(campaignType: Int): GDFSubscriptionCampaign? {
        // The slot is chosen by the caller's integer type, so a subscription campaign is found
        // under whatever type it was cached with.
        return (this.currentCampaigns[GDFCampaignType.from(campaignType)] as? SubscriptionCampaign)?.let {
            GDFSubscriptionCampaign.from(
                it
            )
        }
    }

    fun getCurrentInAppCampaign(campaignType: Int): GDFInAppCampaign? {
        return (this.currentCampaigns[GDFCampaignType.from(campaignType)] as? InAppCampaign)?.let {
            GDFInAppCampaign.from(
                it
            )
        }
    }

    fun getCurrentCrossPromoCampaign(campaignType: Int): GDFPromoCampaign? {
        // This method and getCurrentExternalCampaign read the same kind of campaign and differ
        // only in the type the caller passes.
        return (this.currentCampaigns[GDFCampaignType.from(campaignType)] as? PromoCampaign)?.let {
            GDFPromoCampaign.from(
                it
            )
        }
    }

    fun getCurrentExternalCampaign(campaignType: Int): GDFPromoCampaign? {
        return (this.currentCampaigns[GDFCampaignType.from(campaignType)] as? PromoCampaign)?.let {
            GDFPromoCampaign.from(
                it
            )
        }
    }

    fun getCurrentBannerCampaign(): GDFBannerCampaign? {
        // Uses the fixed Banner slot, so it never returns a banner stored under any other type.
        return (this.currentCampaigns[GDFCampaignType.Banner] as? BannerCampaign)?.let {
            GDFBannerCampaign.from(
                it
            )
        }
    }

    fun getCurrentRewardedCampaign(campaignType: Int): GDFRewardedVideoCampaign? {
        return (this.currentCampaigns[GDFCampaignType.from(campaignType)] as? RewardedVideoCampaign)?.let {
            GDFRewardedVideoCampaign.from(
                it
            )
        }
    }

    fun getCurrentNotificationCampaign(): GDFNotificationCampaign? {
        // Uses the fixed Notification slot, like the banner getter.
        return (this.currentCampaigns[GDFCampaignType.Notification] as? NotificationCampaign)?.let {
            GDFNotificationCampaign.from(
                it
            )
        }
    }

    fun getCurrentBonusCampaign(campaignType: Int): GDFBonusCampaign? {
        return (this.currentCampaigns[GDFCampaignType.from(campaignType)] as? BonusCampaign)?.let {
            GDFBonusCampaign.from(
                it
            )
        }
    }

    fun getCurrentMixedCampaign(campaignType: Int): GDFMixedCampaign? {
        return (this.currentCampaigns[GDFCampaignType.from(campaignType)] as? MixedCampaign)?.let {
            GDFMixedCampaign.from(
                it
            )
        }
    }

    //endregion

    //region Content

    fun getContentList(group: String, key: String, tagsString: String? = null): String {
        // Null or malformed tags become an empty list. The inner fallback also covers the JSON
        // literal null, for which Gson returns null.
        val tags = tagsString?.let {
            try {
                Gson().fromJson<List<String>>(it, object : TypeToken<List<String>>() {}.type)
            } catch (e: Exception) {
                Logger.logError("Can't parse list of objects from json string: $tagsString", e)
                null
            } ?: emptyList()
        } ?: emptyList()
        return this.talvotixClient.getContentList(group, key, tags).getJsonString()
    }

    fun getEarliestContent(group: String, key: String): GDFContentItem? {
        // Returns null when the client finds no content for the group and key. Otherwise it
        // converts the item through mapToGDFContent.
        return this.talvotixClient.getEarliestContent(group, key)?.let {
            it.mapToGDFContent
        }
    }

    fun getLatestContent(group: String, key: String): GDFContentItem? {
        return this.talvotixClient.getLatestContent(group, key)?.let {
            it.mapToGDFContent
        }
    }

    //endregion Content

    //region Tracking

    fun trackCustomEvent(event: String, params: String) {
        Logger.log("Track Custom Event: event=$event; params=$params.")
        // Malformed params are logged and sent as a null map, so the event is still tracked.
        this.talvotixClient.trackCustomEvent(event, Gson().parseMapFromString(params))
    }

    fun trackSubscriptionActivation(
        isTrial: Boolean,
        productId: String,
        price: String,
        currency: String,
        transactionId: String? = null,
        purchaseToken: String? = null
    ) {
        Logger.log(
            "Track Subscription Activation: isTrial=" + isTrial + "; productId=" + productId + "; price=" + price + "; currency=" + currency + "; transactionId=" + transactionId + "; purchaseToken=" + purchaseToken + "."
        )
        // Arguments are passed through unchanged. The price stays a string and is not parsed here.
        this.talvotixClient.trackSubscriptionActivation(
            isTrial,
            productId,
            price,
            currency,
            transactionId,
            purchaseToken
        )
    }

    fun trackExternalSubscriptionActivation(
        isTrial: Boolean,
        productId: String,
        price: String,
        currency: String,
        transactionId: String? = null,
        purchaseToken: String? = null
    ) {
        Logger.log(
            "Track External Subscription Activation: isTrial=" + isTrial + "; productId=" + productId + "; price=" + price + "; currency=" + currency + "; transactionId=" + transactionId + "; purchaseToken=" + purchaseToken + "."
        )
        // Same arguments as trackSubscriptionActivation, routed to the client's method for
        // external activations.
        this.talvotixClient.trackExternalSubscriptionActivation(
            isTrial,
            productId,
            price,
            currency,
            transactionId,
            purchaseToken
        )
    }

    fun trackInApp(
        productId: String,
        price: String,
        currency: String,
        transactionId: String? = null,
        purchaseToken: String? = null
    ) {
        Logger.log(
            "Track InApp: productId=$productId; price=$price; currency=$currency; transactionId=$transactionId; purchaseToken=$purchaseToken."
        )
        this.talvotixClient.trackInApp(productId, price, currency, transactionId, purchaseToken)
    }

    fun trackExternalInApp(
        productId: String,
        price: String,
        currency: String,
        transactionId: String? = null,
        purchaseToken: String? = null
    ) {
        Logger.log(
            "Track External InApp: productId=$productId; price=$price; currency=$currency; transactionId=$transactionId; purchaseToken=$purchaseToken."
        )
        // Same arguments as trackInApp, routed to the client's method for external purchases.
        this.talvotixClient.trackExternalInApp(productId, price, currency, transactionId, purchaseToken)
    }

    fun trackRewardGranted(productId: String) {
        Logger.log("Track Reward Granted: productId=$productId.")
        this.talvotixClient.trackRewardGranted(productId)
    }

    fun trackFreeBonusGranted(productId: String) {
        Logger.log("Track Free Bonus Granted: productId=$productId.")
        this.talvotixClient.trackFreeBonusGranted(productId)
    }

    fun trackOrdinaryProductUsed(productId: String) {
        Logger.log("Track Ordinary Product Used: productId=$productId.")
        this.talvotixClient.trackOrdinaryProductUsed(productId)
    }

    fun trackImpression(campaignType: Int) {
        val type = GDFCampaignType.from(campaignType)
        Logger.log("Track Impression: campaignType=$type.")
        this.talvotixClient.trackImpression(type.mapType)
    }

    fun trackParentCampaignImpression(campaignType: Int) {
        val type = GDFCampaignType.from(campaignType)
        Logger.log("Track Parent Campaign Impression: campaignType=$type.")
        this.talvotixClient.trackParentCampaignImpression(type.mapType)
    }

    fun trackProductsImpression(campaignType: Int, productsString: String) {
        val type = GDFCampaignType.from(campaignType)

        // Malformed productsString is logged and becomes an empty list, and the impression is
        // still tracked with no products.
        val products = try {
            Gson().fromJson<List<String>>(
                productsString, object : TypeToken<List<String>>() {}.type
            )
        } catch (e: Exception) {
            Logger.logError("Can't parse list of objects from json string: $productsString", e)
            null
        } ?: emptyList()
        Logger.log("Track Products Impression: campaignType=" + type + "; products=" + productsString)
        this.talvotixClient.trackProductsImpression(type.mapType, products)
    }

    fun trackAdsImpression(campaignType: Int, mediationType: Int, impressionString: String) {
        val type = GDFCampaignType.from(campaignType)
        Logger.log("Track Ads Impression: campaignType=$type; mediationType=$mediationType; impression=$impressionString.")

        val mediation = GDFAdMediation.from(mediationType)
        // The mediation integer picks the impression class to parse into. An unknown mediation, or
        // JSON that does not parse, leaves data null.
        val data = when (mediation) {
            GDFAdMediation.Applovin -> Gson().parseJsonString(
                impressionString, GDFApplovinImpression::class.java
            )?.mapData()

            GDFAdMediation.IronSource -> Gson().parseJsonString(
                impressionString, GDFIronSourceImpression::class.java
            )?.mapData()

            else -> null
        }

        // A null result is logged and the impression is dropped instead of being tracked with
        // partial data.
        if (data == null) {
            Logger.logError("Can't track ads impression: $impressionString")
            return
        }

        this.talvotixClient.trackAdsImpression(type.mapType, data)
    }

    fun trackImpressionFail(campaignType: Int, reason: String) {
        val type = GDFCampaignType.from(campaignType)
        Logger.log("Track Impression Fail: campaignType=" + type + "; reason=" + reason + ".")
        this.talvotixClient.trackImpressionFail(type.mapType, reason)
    }

    fun trackClick(campaignType: Int) {
        val type = GDFCampaignType.from(campaignType)
        Logger.log("Track Click: campaignType=$type.")
        this.talvotixClient.trackClick(type.mapType)
    }

    fun trackProductClick(campaignType: Int, productId: String) {
        val type = GDFCampaignType.from(campaignType)
        Logger.log("Track Product Click: campaignType=$type; productId=$productId.")
        this.talvotixClient.trackProductClick(type.mapType, productId)
    }

    fun trackAdsClick(campaignType: Int) {
        val type = GDFCampaignType.from(campaignType)
        Logger.log("Track Ads Click: campaignType=$type.")
        this.talvotixClient.trackAdsClick(type.mapType)
    }

    fun trackAdsProductClick(campaignType: Int, productId: String) {
        val type = GDFCampaignType.from(campaignType)
        Logger.log("Track Ads Product Click: campaignType=$type.")
        this.talvotixClient.trackAdsProductClick(type.mapType, productId)
    }

    fun trackIncomeTransaction(
        source: String,
        bonusesJson: String,
        productId: String? = null,
        price: String? = null,
        currency: String? = null
    ) {
        Logger.log(
            "Track Income Transaction: source=" + source + "; bonuses=" + bonusesJson + "; productId=" + productId + "; price=" + price + "; currency=" + currency + "."
        )

        // Malformed bonuses JSON is logged and treated as an empty list, so the transaction is
        // still tracked.
        val bonuses = try {
            Gson().fromJson<List<GDFBonusInfo>>(bonusesJson, object : TypeToken<List<GDFBonusInfo>>() {}.type)
        } catch (e: Exception) {
            Logger.logError("Can't parse list of objects from json string: $bonusesJson", e)
            null
        } ?: emptyList()

        this.talvotixClient.trackIncomeTransaction(source, bonuses.map {
            it.mapInfo()
        }, productId?.let {
            ProductInfo(it, price, currency)
        })
    }

    fun trackExpenseTransaction(bonusesJson: String) {
        Logger.log("Track Expense Transaction: bonuses=$bonusesJson.")

        val bonuses = try {
            Gson().fromJson<List<GDFBonusInfo>>(bonusesJson, object : TypeToken<List<GDFBonusInfo>>() {}.type)
        } catch (e: Exception) {
            Logger.logError("Can't parse list of objects from json string: $bonusesJson", e)
            null
        } ?: emptyList()

        // Parsed the same way as income bonuses. Each GDFBonusInfo is converted through mapInfo.
        this.talvotixClient.trackExpenseTransaction(bonuses.map {
            it.mapInfo()
        })
    }

    //endregion Tracking

    fun openCampaignDestination(url: String) {
        Logger.log("Open Campaign Destination: url=$url.")
        // Does nothing before init because application is null.
        application?.openPromoLink(url)
    }

    private fun Context.openPromoLink(urlString: String) {
        try {
            // The receiver is the Application, not an Activity, and Android requires
            // FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-Activity context.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(urlString)).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        } catch (e: ActivityNotFoundException) {
            // Only a missing handler app is caught and logged. Other exceptions from startActivity
            // reach the caller.
            Logger.logError("Can't resolve app to open promo link: $urlString", e)
        }
    }
}
