/*
 * Builds the storage, network, campaign, offer, analytics and purchase components once and joins
 * them behind one facade. Each loaded campaigns context is saved and then passed through
 * setupContext, which supplies campaigns, content, features, limits and offers, falling back to a
 * bundled default context. The status setters write to GeneralStorage, pass the new value to the
 * components that use it, and emit a Unit change signal. Campaign lookup counts the event, filters
 * campaigns by status, version, dates, positions and limits, and hands the chosen impression to
 * CampaignsTracker. The later impression, click and purchase calls refer to that impression by
 * campaign type. Context loads are requested only by initialSetup, update and resetAndForceUpdate.
 */
package com.talvotix.sdk

import android.app.Application
import com.talvotix.sdk.analytics.AnalyticsTracker
import com.talvotix.sdk.analytics.EventType
import com.talvotix.sdk.analytics.model.AdsImpressionData
import com.talvotix.sdk.analytics.model.ApplovinImpressionData
import com.talvotix.sdk.analytics.model.BonusInfo
import com.talvotix.sdk.analytics.model.ProductInfo
import com.talvotix.sdk.analytics.model.PurchaseInfo
import com.talvotix.sdk.analytics.model.Transaction
import com.talvotix.sdk.analytics.model.TransactionType
import com.talvotix.sdk.core.AdvertisingInfoController
import com.talvotix.sdk.core.CampaignUpdateHandler
import com.talvotix.sdk.core.CampaignsLoader
import com.talvotix.sdk.core.CampaignsStorage
import com.talvotix.sdk.core.CampaignsTracker
import com.talvotix.sdk.core.ContentProvider
import com.talvotix.sdk.core.GeneralStorage
import com.talvotix.sdk.core.LimitsHolder
import com.talvotix.sdk.core.UserConfig
import com.talvotix.sdk.core.fitsEventPosition
import com.talvotix.sdk.core.fitsSessionEventPosition
import com.talvotix.sdk.core.getActiveNestedCampaigns
import com.talvotix.sdk.core.getSuitableTrigger
import com.talvotix.sdk.core.isMatchParams
import com.talvotix.sdk.core.isRelevant
import com.talvotix.sdk.core.lto.LtoCampaignManager
import com.talvotix.sdk.core.lto.LtoCampaignsStorage
import com.talvotix.sdk.core.lto.LtoPrefsStorage
import com.talvotix.sdk.counter.CounterStorage
import com.talvotix.sdk.counter.EventCounterType
import com.talvotix.sdk.currency.CurrencyRatesController
import com.talvotix.sdk.features.Features
import com.talvotix.sdk.features.FeaturesProvider
import com.talvotix.sdk.model.Campaign
import com.talvotix.sdk.model.CampaignImpression
import com.talvotix.sdk.model.CampaignInAppProduct
import com.talvotix.sdk.model.CampaignInfo
import com.talvotix.sdk.model.CampaignSubscriptionProduct
import com.talvotix.sdk.model.CampaignType
import com.talvotix.sdk.model.CampaignsContext
import com.talvotix.sdk.model.ContentGroup
import com.talvotix.sdk.model.ContextSyncTime
import com.talvotix.sdk.model.Event
import com.talvotix.sdk.model.ILtoCampaign
import com.talvotix.sdk.model.ImpressionSource
import com.talvotix.sdk.model.ImpressionSource.SourceType
import com.talvotix.sdk.model.AnalyticsConfiguration
import com.talvotix.sdk.model.ProductType
import com.talvotix.sdk.model.Timezone
import com.talvotix.sdk.model.config.AuthorizationStatus
import com.talvotix.sdk.model.config.InAppStatus
import com.talvotix.sdk.model.config.MediaSource
import com.talvotix.sdk.model.config.SubscriptionState
import com.talvotix.sdk.model.config.User
import com.talvotix.sdk.model.internal.isCorresponds
import com.talvotix.sdk.model.toMillis
import com.talvotix.sdk.network.AuthorizationManager
import com.talvotix.sdk.network.Environment
import com.talvotix.sdk.network.NetworkClient
import com.talvotix.sdk.network.interceptor.HttpLogInterceptor
import com.talvotix.sdk.purchases.PurchaseRecord
import com.talvotix.sdk.purchases.PurchaseTracker
import com.talvotix.sdk.session.SessionCounter
import com.talvotix.sdk.session.SessionStateOwner
import com.talvotix.sdk.session.onBackground
import com.talvotix.sdk.session.onForeground
import com.talvotix.sdk.utils.ClientIdProvider
import com.talvotix.sdk.utils.JsonFacade
import com.talvotix.sdk.utils.Logger
import com.talvotix.sdk.utils.ReactiveProperty
import com.talvotix.sdk.utils.extensions.isAppInstalled
import com.talvotix.sdk.utils.extensions.loadStringFromFile
import io.reactivex.Observable
import okhttp3.OkHttpClient
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import com.talvotix.sdk.model.config.Application as ApplicationConfig

/**
 * @see [TalvotixInfo]
 */
typealias ITalvotixInfo = TalvotixInfo

/**
 * Entry point of the SDK: builds each part once and joins them.
 */
class Talvotix(private val application: Application, config: TalvotixConfig) : TalvotixInfo {

    /**
     * Shared persistent state for most components below. Property initializers run in declaration
     * order, so each one may only use fields declared above it.
     */
    private val storage = GeneralStorage(application)
    private val sessionCounter = SessionCounter(storage)
    /**
     * The user id is config.userId when it is given, and otherwise the id that ClientIdProvider
     * keeps in storage.
     */
    private val userConfig = UserConfig(
        application,
        storage,
        ApplicationConfig(application, storage, config.applicationName),
        User(config.userId ?: ClientIdProvider(storage).getClientId(), storage.isNewUser()),
        storage.turnOffGeoIP
    )
    /**
     * A single client serves both NetworkClient and CurrencyRatesController, and its interceptor
     * logs every request they make.
     */
    private val httpClient = OkHttpClient.Builder().addInterceptor(HttpLogInterceptor()).build()
    private val networkClient = NetworkClient(httpClient, storage)
    private val authManager = AuthorizationManager(networkClient, storage, userConfig, sessionCounter)
    private val campaignsLoader = CampaignsLoader(networkClient, authManager, storage, sessionCounter, userConfig)
    private val campaignsStorage = CampaignsStorage(application)
    private val contentProvider = ContentProvider()
    private val limitsHolder = LimitsHolder(storage)
    private val counterStorage = CounterStorage(application)
    private val ltoPrefs = LtoPrefsStorage(application)
    /**
     * counterStorage, ltoPrefs and limitsHolder are shared with the tracker, so resetState
     * clearing counterStorage and ltoPrefs also clears the state the tracker reads.
     */
    private val campaignsTracker = CampaignsTracker(storage, counterStorage, ltoPrefs, limitsHolder)
    private val ltoCampaignManager = LtoCampaignManager(LtoCampaignsStorage(application), ltoPrefs, campaignsTracker)
    private val featuresProvider = FeaturesProvider(campaignsTracker, storage)
    private val campaignUpdateHandler = CampaignUpdateHandler(application, campaignsTracker, ltoCampaignManager, storage)
    private val analyticsTracker = AnalyticsTracker(application, networkClient, authManager, storage)
    private val purchaseTracker = PurchaseTracker(application, networkClient, authManager)
    private val currencyRatesController = CurrencyRatesController(
        application, httpClient, storage, config.enableCurrencyExchange, config.defaultCurrencyFile
    )
    private val advertisingInfoController = AdvertisingInfoController(application, storage, authManager)

    /**
     * Parsed from the asset file named in the config. If no string is loaded, a CampaignsContext
     * built with no arguments is used instead.
     */
    private val defaultContext = application.assets.loadStringFromFile(config.defaultConfig)
        ?.let { JsonFacade.fromJson(it, CampaignsContext::class.java) } ?: CampaignsContext()

    /**
     * The last loaded context; null while only the default one is in use.
     */
    private var context: CampaignsContext? = null
    /**
     * Rebuilt as a whole by setupContext, from the loaded context or from the default one, and
     * parsed for the current clientId.
     */
    private var campaigns: List<Campaign> = emptyList()

    /**
     * Stays null until a context arrives in this process. It pairs the context's build time with
     * the device time at which the context was received.
     */
    override var contextSyncTime: ContextSyncTime? = null
        private set

    /**
     * The signals carry only Unit, so observers read the current state from this class after each
     * emission.
     */
    private val configLoaded = ReactiveProperty<Unit>()
    private val subscriptionStatusChanges = ReactiveProperty<Unit>()
    private val inAppStatusChanges = ReactiveProperty<Unit>()
    private val authorizationStatusChanges = ReactiveProperty<Unit>()
    private val referrerChanges = ReactiveProperty<Unit>()
    private val purchasedProductsChanges = ReactiveProperty<Unit>()

    init {
        SessionStateOwner.init(application)
        // The getters read from storage, so the analytics tracker starts with the persisted
        // statuses before any setter has run.
        analyticsTracker.subscriptionStatus = subscriptionStatus
        analyticsTracker.inAppStatus = inAppStatus
        // Default features are set first. setupContext replaces them only when it gets a loaded,
        // non-null context.
        featuresProvider.setupDefaultFeatures(defaultContext.features.orEmpty())
        // Starts from the context saved on the previous run. If there is none, it starts from the
        // default context.
        setupContext(campaignsStorage.loadCampaignsContext())

        // For each loaded context, the order is: save it so the next launch starts from it, apply
        // it, record the sync time, report newly found apps, and only then emit configLoaded. This
        // way observers see the applied state.
        campaignsLoader.observeContextLoaded().subscribe { loaded ->
            campaignsStorage.saveObject(loaded)
            setupContext(loaded)
            contextSyncTime = ContextSyncTime(loaded.contextBuildTime.toMillis, System.currentTimeMillis())
            trackAppInstalls(loaded.trackedAppIds.orEmpty())
            configLoaded.setValue(Unit)
        }
        // SessionStateOwner.init has to run before these callbacks are registered. Foreground
        // reaches the analytics, purchase and campaign update components, while background reaches
        // only analytics and purchases.
        SessionStateOwner.onForeground {
            analyticsTracker.onForeground()
            purchaseTracker.onForeground()
            campaignUpdateHandler.onForeground()
        }
        SessionStateOwner.onBackground {
            analyticsTracker.onBackground()
            purchaseTracker.onBackground()
        }
    }

    //region State

    var environment: Environment
        get() = storage.environment
        set(value) {
            storage.environment = value
        }

    var subscriptionStatus: SubscriptionState
        get() = SubscriptionState.fromValue(storage.subscriptionState)
        set(value) {
            // Setting the value the getter already returns stops here, so setting the same status
            // twice writes and emits only once.
            if (value == subscriptionStatus) return
            // Storage is written before the change is emitted, so subscribers that read
            // subscriptionStatus already see the new value.
            storage.subscriptionState = value.stringValue
            featuresProvider.subscriptionStatus = value
            campaignUpdateHandler.subscriptionStatus = value
            analyticsTracker.subscriptionStatus = value
            subscriptionStatusChanges.setValue(Unit)
        }

    /**
     * Becomes PURCHASED with the first tracked in-app purchase.
     */
    var inAppStatus: InAppStatus
        get() = InAppStatus.fromValue(storage.inAppStatus)
        /**
         * Private: in this class it is set only by trackExternalInApp, and the equality check
         * makes only the first purchase emit a change.
         */
        private set(value) {
            if (value == inAppStatus) return
            storage.inAppStatus = value.stringValue
            featuresProvider.inAppStatus = value
            campaignUpdateHandler.inAppStatus = value
            analyticsTracker.inAppStatus = value
            inAppStatusChanges.setValue(Unit)
        }

    var authorizationStatus: AuthorizationStatus
        get() = AuthorizationStatus.fromValue(storage.authorizationStatus)
        set(value) {
            // The same order as subscriptionStatus, except that the analytics tracker is not told
            // about this status.
            if (value == authorizationStatus) return
            storage.authorizationStatus = value.stringValue
            featuresProvider.authorizationStatus = value
            campaignUpdateHandler.authorizationStatus = value
            authorizationStatusChanges.setValue(Unit)
        }

    var referrerId: String?
        get() = storage.referrerId
        set(value) {
            // Null is a value too, so clearing a referrer that is already null does nothing, while
            // clearing a set one notifies and emits.
            if (value == referrerId) return
            storage.referrerId = value
            featuresProvider.referrerId = value
            campaignUpdateHandler.referrerId = value
            referrerChanges.setValue(Unit)
        }

    var adjustId: String?
        get() = storage.adjustId
        set(value) {
            // Unlike the statuses, this is written on every set and no component is notified.
            storage.adjustId = value
        }

    var isGdprGranted: Boolean
        get() = storage.isGdprGranted
        set(value) {
            storage.isGdprGranted = value
        }

    var firebaseAppInstanceId: String?
        get() = storage.firebaseInstanceId
        set(value) {
            // The mapping event is sent only for a new non-null id. Setting null clears the stored
            // id without tracking anything.
            if (value == firebaseAppInstanceId) return
            storage.firebaseInstanceId = value
            value?.let { analyticsTracker.trackFirebaseMappingEvent(it) }
        }

    var isLoggingEnabled: Boolean
        get() = Logger.isEnabled
        set(value) {
            Logger.isEnabled = value
        }

    override val clientId: String
        get() = userConfig.user.id

    override val sessionNumber: Int
        get() = sessionCounter.globalCounter

    override val features: Features
        get() = featuresProvider

    /**
     * Read again from limitsHolder on every access, so it follows the latest setupContext.
     */
    val limits get() = limitsHolder.getActiveLimits()

    /**
     * Products with no type count as in-app products, so an untyped default product appears here
     * and never in subscriptionProducts.
     */
    val inappProducts: List<CampaignInAppProduct>
        get() = defaultProducts.filter { it.type == null || it.type == ProductType.CONSUMABLE || it.type == ProductType.NON_CONSUMABLE }
            .map { CampaignInAppProduct(it.productId, it.productContext, null, it.type) }

    val subscriptionProducts: List<CampaignSubscriptionProduct>
        get() = defaultProducts.filter { it.type == ProductType.SUBSCRIPTION }
            .map { CampaignSubscriptionProduct(it.productId, it.productContext, null) }

    /**
     * Products come from the loaded context while there is one, and otherwise from the default
     * context.
     */
    private val defaultProducts get() = (context ?: defaultContext).defaultProducts.orEmpty()

    fun observeConfigLoaded(): Observable<Unit> = configLoaded.observe()

    fun observeSubscriptionStatusChanged(): Observable<Unit> = subscriptionStatusChanges.observe()

    fun observeInAppStatusChanged(): Observable<Unit> = inAppStatusChanges.observe()

    fun observeAuthorizationStatusChanged(): Observable<Unit> = authorizationStatusChanges.observe()

    fun observeReferrerChanged(): Observable<Unit> = referrerChanges.observe()

    fun observePurchasedProductsChanged(): Observable<Unit> = purchasedProductsChanges.observe()

    fun observeSessionNumberChanged(): Observable<Int> = sessionCounter.observeSessionChanged()

    //endregion

    //region Start and context

    fun initialSetup() {
        // Session counting and analytics start before currency rates, advertising info and the
        // first context request.
        sessionCounter.start()
        analyticsTracker.start()
        currencyRatesController.init()
        advertisingInfoController.setup()
        campaignsLoader.load()
    }

    fun update() {
        campaignsLoader.load()
    }

    fun resetAndForceUpdate() {
        // The token is dropped before the load is requested, so this load runs without the
        // previous token.
        authManager.resetToken()
        campaignsLoader.load()
    }

    /**
     * Clears counters, offer prefs, analytics, purchase records, the saved context and the used
     * default campaign types. Statuses, ids and contextSyncTime are left as they are.
     */
    fun resetState() {
        counterStorage.reset()
        ltoPrefs.reset()
        analyticsTracker.reset()
        purchaseTracker.reset()
        campaignsStorage.reset()
        userConfig.resetUsedDefaultCampaignTypes()
        // Passing null makes campaigns, content and limits fall back to the default context.
        setupContext(null)
    }

    // Without a loaded context the default one gives campaigns, content and limits
    private fun setupContext(context: CampaignsContext?) {
        this.context = context
        val current = context ?: defaultContext
        // Campaigns are parsed for this clientId, and a null result gives an empty list, so
        // lookups then find nothing.
        campaigns = current.parsedCampaigns(clientId).orEmpty()
        // Default content groups come first, and `+ current.content` puts the context's own groups
        // on the right, so they win. For example, a group "shop" present in both takes the content
        // entry.
        contentProvider.content = current.defaultContent.orEmpty()
            .associate { it.group to ContentGroup().apply { items = it.items } } + current.content
        context?.let { featuresProvider.setupFeatures(it.features.orEmpty()) }
        (current.limits ?: defaultContext.limits)?.let { limitsHolder.initLimits(it) } ?: limitsHolder.resetLimits()
        // The offer manager gets the same list that findCampaign searches.
        ltoCampaignManager.setupCampaigns(campaigns)
    }

    // Each tracked app is reported once, when it is first found installed
    private fun trackAppInstalls(appIds: Set<String>) {
        val tracked = storage.trackedAppInstalls.orEmpty()
        // Example: appIds {a, b}, stored {a}, and b installed gives {b}. Storage becomes {a, b}
        // before the event is sent, so b is never reported again.
        val installed = appIds.filter { it !in tracked && isAppInstalled(application, it) }.toSet()
        if (installed.isEmpty()) return
        storage.trackedAppInstalls = tracked + installed
        analyticsTracker.trackAppInstallEvent(installed)
        installed.forEach { campaignUpdateHandler.onNewPackageInstall(it) }
    }

    internal fun tweakAnalyticsConfig(config: AnalyticsConfiguration) = analyticsTracker.setupAnalyticsConfig(config)

    fun resetAnalyticsConfig() = analyticsTracker.resetAnalyticsConfig()

    //endregion

    //region Game setup

    /**
     * Sent with the next context request.
     */
    fun setMediaSource(source: MediaSource) {
        storage.mediaSource = source
        // Kept both in storage and on the loader, so the value survives a restart as well as
        // reaching the next request.
        campaignsLoader.mediaSource = source
    }

    fun setGameMode(mode: String) {
        // Only the analytics level state is changed, and campaign lookup does not read it.
        analyticsTracker.levelState.mode = mode
    }

    fun setGameLevel(level: Int) {
        analyticsTracker.levelState.level = level
    }

    fun setGameMaxLevel(level: Int) {
        analyticsTracker.levelState.maxLevel = level
    }

    fun setUserEmail(email: String) = analyticsTracker.trackMailingStatusMappingEvent(email)

    //endregion

    //region LTO

    override val limitedOffers get() = ltoCampaignManager.limitedOffers

    fun observeLimitedOffers() = ltoCampaignManager.observeLimitedOffers()

    fun observeOfferAdded() = ltoCampaignManager.observeOfferAdded()

    fun observeOfferUpdated() = ltoCampaignManager.observeOfferUpdated()

    fun observeOfferRemoved() = ltoCampaignManager.observeOfferRemoved()

    fun observeCompleteOfferEvents() = ltoCampaignManager.observeCompleteOfferEvents()

    fun completeOffer(offerName: String) = ltoCampaignManager.completeLtoCampaign(offerName)

    //endregion

    //region Campaigns

    /**
     * Silent looks for the campaign without counting the event or activating offers; the campaign
     * is still recorded as the last one provided for its type.
     */
    fun campaign(event: String, params: Map<String, Any>?, silent: Boolean): Campaign? {
        // A call that is not silent counts the event and activates offers. Either way the pair
        // holds the impression to show and the campaign as found, before any nested copy is made.
        val (impression, original) = findCampaign(event, params, !silent) ?: return null
        campaignsTracker.trackCampaignRequest(impression, original)
        // Default-context campaigns record their type in userConfig until resetState clears the
        // list.
        if (impression.isDefaultCampaign) userConfig.addUsedDefaultCampaignType(impression.campaign.type.rawValue)
        return impression.campaign
    }

    fun isCampaignAvailableFor(campaignName: String, event: String, params: Map<String, Any>?) =
        findCampaign(event, params, false, campaignName) != null

    fun subscribeCampaignUpdates(campaignName: String) = campaignUpdateHandler.subscribeCampaignUpdates(campaignName)

    fun unsubscribeCampaignUpdates(campaignName: String) = campaignUpdateHandler.unsubscribeCampaignUpdates(campaignName)

    fun getLastImpression(
        type: CampaignType,
        campaignName: String,
        event: String,
        params: Map<String, Any>? = null,
        sourceType: SourceType? = null
    ) = campaignsTracker.getLastImpression(type, campaignName, event)?.takeIf { impression ->
        (sourceType == null || impression.source.type == sourceType) &&
            (params == null || impression.eventParams == params.mapValues { (_, value) -> value.toString() })
    }

    // The event is counted first, so its positions are matched with this occurrence included
    private fun findCampaign(
        event: String,
        params: Map<String, Any>?,
        count: Boolean,
        campaignName: String? = null
    ): Pair<CampaignImpression, Campaign>? {
        val eventCounter = campaignsTracker.eventCounter
        eventCounter.incrementAll(event)
        val fitting = campaigns.filter { (campaignName == null || it.name == campaignName) && fitsFilters(it) }
        // Offers are activated from every fitting campaign before the per-campaign getActiveOffer
        // check below runs.
        if (count) ltoCampaignManager.activateCampaigns(event, params, fitting)
        // Read once, so every candidate in this lookup is checked against the same limits.
        val limits = limitsHolder.getActiveLimits()
        // Campaigns are tried in list order, and the first one that passes every check wins.
        val result = fitting.firstNotNullOfOrNull { campaign ->
            val source = impressionSource(campaign, event, params)
            // A campaign is skipped when the event gives it no source, when it is an offer
            // campaign without an active offer, or when its limits are reached.
            if (source == null || (campaign is ILtoCampaign && ltoCampaignManager.getActiveOffer(campaign.name) == null) ||
                !campaignsTracker.fitsLimits(campaign, source, limits)
            ) return@firstNotNullOfOrNull null
            // Only campaigns that have a nested list are filtered here. If none of the nested
            // campaigns is active, the whole campaign is skipped and the next one is tried.
            val nested = campaign.nestedCampaigns?.let {
                campaign.getActiveNestedCampaigns(
                    application, campaignsTracker.getNestedCampaignCounter(), campaignsTracker.allUsedProducts,
                    subscriptionStatus, inAppStatus, authorizationStatus, referrerId
                ).ifEmpty { return@firstNotNullOfOrNull null }
            }
            // The returned campaign carries only the active nested campaigns, while the pair still
            // holds the campaign as it was found.
            val provided = nested?.let { campaign.copyCampaign(it.toMutableList()) } ?: campaign
            CampaignImpression(provided, source, context == null, params) to campaign
        }
        // Restores the count for silent and availability lookups, so they do not move positions
        // for later calls.
        if (!count) eventCounter.decrementAll(event)
        return result
    }

    private fun impressionSource(campaign: Campaign, event: String, params: Map<String, Any>?): ImpressionSource? {
        // The branches are checked in order: an event entry whose params and position fit gives
        // EVENT, a placement gives PLACEMENT, and an offer trigger gives TRIGGER. An event listed
        // both ways whose position does not fit still gets PLACEMENT.
        val type = when {
            campaign.info.events.any { it.id == event && it.isMatchParams(params) && fitsPosition(it) } -> SourceType.EVENT
            event in campaign.info.placements -> SourceType.PLACEMENT
            (campaign as? ILtoCampaign)?.getSuitableTrigger(event)?.let { it.showOnStart && it.isMatchParams(params) } == true -> SourceType.TRIGGER
            else -> return null
        }
        return ImpressionSource(event, type)
    }

    // An event without positions fits every occurrence; otherwise any of its positions must fit
    private fun fitsPosition(event: Event): Boolean = with(campaignsTracker.eventCounter) {
        // Each EventCounterType is checked first, then the position within the current session
        // number.
        listOfNotNull(event.global, event.version, event.session, event.daily, event.eventInSession).isEmpty() ||
            EventCounterType.entries.any { fitsEventPosition(event, it) } ||
            fitsSessionEventPosition(event, sessionNumber)
    }

    private fun fitsFilters(campaign: Campaign): Boolean {
        val info = campaign.info
        val now = System.currentTimeMillis()
        val version = userConfig.application.version
        // Each optional rule is written as `rule?.let { … } != false` or `?.… != false`, so a
        // missing rule (null) passes and only an explicit false rejects.
        return info.subscriptionStatus?.isCorresponded(subscriptionStatus) != false &&
            info.inAppStatus?.isCorresponded(inAppStatus) != false &&
            info.authorizationStatus?.isCorresponded(authorizationStatus) != false &&
            info.payingStatus?.isCorresponded(subscriptionStatus, inAppStatus) != false &&
            info.referrerLimits.isCorresponds(referrerId) &&
            info.purchaseLimits.isCorresponds(campaignsTracker.allUsedProducts) &&
            info.appVersionLimit?.versionFrom?.let { compareVersions(version, it) >= 0 } != false &&
            info.appVersionLimit?.versionTo?.let { compareVersions(version, it) <= 0 } != false &&
            info.startsAt?.let { now >= info.dateMillis(it) } != false &&
            info.endsAt?.let { now < info.dateMillis(it) } != false &&
            info.activationPeriod?.let { now in it.startTimeMillis..it.endTimeMillis } != false &&
            campaign.isRelevant(application)
    }

    //endregion

    //region Content

    fun getContentList(group: String, key: String, tags: List<String>) = contentProvider.getContentList(group, key, tags)

    fun getEarliestContent(group: String, key: String) = contentProvider.getEarliestContent(group, key)

    fun getLatestContent(group: String, key: String) = contentProvider.getLatestContent(group, key)

    //endregion

    //region Tracking

    fun trackCustomEvent(event: String, params: Map<String, Any>?) = analyticsTracker.trackCustomSessionEvent(event, params)

    /**
     * Counts the campaign last provided for the type and every product it shows.
     */
    fun trackImpression(type: CampaignType) {
        // Nothing is sent when no impression was provided for the type. Otherwise the products of
        // all nested campaigns are counted along with the campaign.
        val impression = campaignsTracker.trackCampaignImpression(type) ?: return
        campaignsTracker.trackProductsImpression(type, impression.campaign.nestedCampaigns.orEmpty().map { it.productId })
        analyticsTracker.track(EventType.IMPRESSION, impression)
    }

    /**
     * Counts the campaign alone; its products are counted by trackProductsImpression.
     */
    fun trackParentCampaignImpression(type: CampaignType) {
        campaignsTracker.trackCampaignImpression(type)?.let { analyticsTracker.track(EventType.IMPRESSION, it) }
    }

    fun trackProductsImpression(type: CampaignType, productIds: List<String>) {
        campaignsTracker.trackProductsImpression(type, productIds)
    }

    fun trackAdsImpression(type: CampaignType, data: AdsImpressionData) {
        // Uses the last provided impression rather than trackCampaignImpression.
        // ApplovinImpressionData gets its own event type, and any other data gets the other one.
        val impression = campaignsTracker.getLastProvidedImpression(type) ?: return
        val eventType = if (data is ApplovinImpressionData) EventType.APPLOVIN_ADS_IMPRESSION else EventType.IRON_SOURCE_ADS_IMPRESSION
        analyticsTracker.trackAdsEvent(eventType, impression, data)
    }

    fun trackImpressionFail(type: CampaignType, reason: String) {
        val impression = campaignsTracker.getLastProvidedImpression(type) ?: return
        // Also does nothing without a provided impression. The reason is sent as the "reason"
        // parameter.
        analyticsTracker.track(EventType.IMPRESSION_FAIL, impression, mapOf("reason" to reason))
    }

    fun trackClick(type: CampaignType) {
        // The event is sent only when the tracker returns an impression for this type.
        campaignsTracker.trackClick(type)?.let { analyticsTracker.track(EventType.CLICK, it) }
    }

    /**
     * The click counts for the campaign that shows the product.
     */
    fun trackProductClick(type: CampaignType, productId: String) = trackClick(type)

    fun trackAdsClick(type: CampaignType) {
        // Counted through the same trackClick as trackClick, but sent as ADS_CLICK.
        campaignsTracker.trackClick(type)?.let { analyticsTracker.track(EventType.ADS_CLICK, it) }
    }

    fun trackAdsProductClick(type: CampaignType, productId: String) = trackAdsClick(type)

    fun trackSubscriptionActivation(
        isTrial: Boolean,
        productId: String,
        price: String,
        currency: String,
        transactionId: String?,
        purchaseToken: String?
    ) {
        // The purchase is recorded and counted first. Validation then runs only when both store
        // ids are present.
        trackExternalSubscriptionActivation(isTrial, productId, price, currency, transactionId, purchaseToken)
        validatePurchase(productId, true, transactionId, purchaseToken)
    }

    /**
     * External purchases are made outside the store, so they are recorded but not verified.
     */
    fun trackExternalSubscriptionActivation(
        isTrial: Boolean,
        productId: String,
        price: String,
        currency: String,
        transactionId: String?,
        purchaseToken: String?
    ) = trackPurchase(
        if (isTrial) EventType.TRIAL_ACTIVATION else EventType.PAID_SUBSCRIPTION_ACTIVATION,
        productId, price, currency, transactionId
    )

    fun trackInApp(productId: String, price: String, currency: String, transactionId: String?, purchaseToken: String?) {
        // Same order as subscriptions: record first, then validate when both ids are present.
        trackExternalInApp(productId, price, currency, transactionId, purchaseToken)
        validatePurchase(productId, false, transactionId, purchaseToken)
    }

    fun trackExternalInApp(productId: String, price: String, currency: String, transactionId: String?, purchaseToken: String?) {
        // Set before tracking, so status observers run before the purchase event is sent.
        inAppStatus = InAppStatus.PURCHASED
        trackPurchase(EventType.IN_APP, productId, price, currency, transactionId)
    }

    fun hasProcessedPurchase(productId: String) =
        productId in storage.purchasedInAppProducts || productId in storage.purchasedSubsProducts

    fun trackRewardGranted(productId: String) {
        // Like the two methods below, this records the grant in the tracker and then runs
        // onProductUsed.
        campaignsTracker.trackRewardGranted(productId)
        onProductUsed(productId)
    }

    fun trackFreeBonusGranted(productId: String) {
        campaignsTracker.trackBonusGranted(productId)
        onProductUsed(productId)
    }

    fun trackOrdinaryProductUsed(productId: String) {
        campaignsTracker.trackProductUsed(productId)
        onProductUsed(productId)
    }

    fun trackIncomeTransaction(source: String, bonuses: List<BonusInfo>, product: ProductInfo?) =
        analyticsTracker.trackTransaction(Transaction(TransactionType.INCOME, source), bonuses, product)

    fun trackExpenseTransaction(bonuses: List<BonusInfo>) =
        analyticsTracker.trackTransaction(Transaction(TransactionType.EXPENSE), bonuses)

    private fun trackPurchase(type: EventType, productId: String, price: String, currency: String, transactionId: String?) {
        // The second argument is true for both subscription event types and false for IN_APP.
        val impression = campaignsTracker.trackPurchase(productId, type != EventType.IN_APP)
        // Without a tracked impression no purchase event is sent, but the product still counts as
        // used and the change is emitted.
        impression?.let {
            analyticsTracker.track(type, it, mapOf("purchase_info" to PurchaseInfo(productId, price, currency, transactionId)))
        }
        onProductUsed(productId)
        purchasedProductsChanges.setValue(Unit)
    }

    // A store purchase is verified by the backend only when the store gave its ids
    private fun validatePurchase(productId: String, isSubscription: Boolean, transactionId: String?, purchaseToken: String?) {
        if (transactionId != null && purchaseToken != null) {
            purchaseTracker.validatePurchase(PurchaseRecord(productId, isSubscription, transactionId, purchaseToken))
        }
    }

    private fun onProductUsed(productId: String) {
        // Features and campaign updates both react to every purchase, reward, bonus and product
        // use.
        featuresProvider.onProductPurchase()
        campaignUpdateHandler.onProductUsed(productId)
    }

    //endregion
}

// Dates come in seconds; a local date is read as wall-clock time of the device's zone
private fun CampaignInfo.dateMillis(seconds: Long): Long {
    val millis = TimeUnit.SECONDS.toMillis(seconds)
    // Example with the device zone at +3 h (10,800,000 ms): 1,000,000 s becomes 1,000,000,000 −
    // 10,800,000 = 989,200,000 ms. The offset is taken for that instant.
    return if (timezone == Timezone.LOCAL) millis - TimeZone.getDefault().getOffset(millis) else millis
}

// Compares dotted versions part by part as numbers, e.g. "1.10" is above "1.9"
private fun compareVersions(first: String, second: String): Int {
    // Parts that are not numbers count as 0, so "2-beta.1" is read as [0, 1].
    val a = first.split('.').map { it.toIntOrNull() ?: 0 }
    val b = second.split('.').map { it.toIntOrNull() ?: 0 }
    // The shorter list is padded with zeros, so "1.0" equals "1". The first unequal part decides
    // the result, and 0 means equal.
    return (0 until maxOf(a.size, b.size)).map { a.getOrElse(it) { 0 }.compareTo(b.getOrElse(it) { 0 }) }
        .firstOrNull { it != 0 } ?: 0
}
