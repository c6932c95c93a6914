/*
 * GeneralStorage keeps SDK-wide settings, identifiers, purchase records and attribution data in
 * the single SharedPreferences file that BasePrefsStorage opens under GENERAL_PREFS_NAME. Each
 * property reads its own key with a fixed default and writes through its own androidx edit block,
 * so each assignment is applied on its own and multi-key updates are not atomic. Set-valued and
 * map-valued entries are changed by copy-modify-write helpers that read the current value, add one
 * item and store the whole value back. GDPR consent is both persisted and pushed to the gdprStatus
 * ReactiveProperty for observers.
 */
package com.talvotix.sdk.core

import android.content.Context
import androidx.core.content.edit
import com.google.gson.reflect.TypeToken
import com.talvotix.sdk.core.prefs.BasePrefsStorage
import com.talvotix.sdk.model.config.AuthorizationStatus
import com.talvotix.sdk.model.config.InAppStatus
import com.talvotix.sdk.model.config.MediaSource
import com.talvotix.sdk.model.config.SubscriptionState
import com.talvotix.sdk.network.Environment
import com.talvotix.sdk.utils.JsonFacade
import com.talvotix.sdk.utils.Logger
import com.talvotix.sdk.utils.ReactiveProperty
import com.talvotix.sdk.utils.extensions.getVersionName

internal class GeneralStorage(context: Context) : BasePrefsStorage(context, GENERAL_PREFS_NAME) {

    /**
     * Recomputed from the context on every access, so version-based checks and per-version keys
     * always follow the currently installed app version.
     */
    private val versionName: String
        get() = context.getVersionName()

    /**
     * Reads as an empty string until something assigns it; nothing in this class writes it
     * automatically.
     */
    var firstInstalledVersion: String
        get() = prefs.getString(KEY_FIRST_INSTALLED_VERSION, "")!!
        set(value) {
            prefs.edit { putString(KEY_FIRST_INSTALLED_VERSION, value) }
        }

    /**
     * An unset first version is replaced by the current version, so this is true before
     * firstInstalledVersion is stored. Otherwise it is true only when both match: stored "1.2"
     * with current "1.3" gives false. It never writes the value itself.
     */
    fun isNewUser() = firstInstalledVersion.ifEmpty { versionName } == versionName

    /**
     * Reads as 0 until assigned.
     */
    var firstLaunchDate
        get() = prefs.getLong(KEY_FIRST_LAUNCH_DATE, 0)
        set(value) {
            prefs.edit { putLong(KEY_FIRST_LAUNCH_DATE, value) }
        }

    /**
     * Only stored here; whatever counts sessions must read, increment and assign it.
     */
    var globalSessionCounter
        get() = prefs.getInt(KEY_SESSION_COUNTER, 0)
        set(value) {
            prefs.edit { putInt(KEY_SESSION_COUNTER, value) }
        }

    /**
     * The key gets the version name appended, for example "session_counter_2.0". After an update
     * the count reads 0 under the new key, and the older keys stay in the file.
     */
    var sessionsPerVersion
        get() = prefs.getInt("${KEY_SESSION_COUNTER}_$versionName", 0)
        set(value) {
            prefs.edit { putInt("${KEY_SESSION_COUNTER}_$versionName", value) }
        }

    var authToken
        get() = prefs.getString(KEY_AUTH_TOKEN, "")!!
        set(token) {
            prefs.edit { putString(KEY_AUTH_TOKEN, token) }
        }

    /**
     * After removal the authToken getter falls back to an empty string.
     */
    fun removeAuthToken() {
        prefs.edit { remove(KEY_AUTH_TOKEN) }
    }

    /**
     * Reads as an empty set when the key is missing.
     */
    var usedDefaultCampaignTypes
        get() = prefs.getStringSet(KEY_USED_DEFAULT_CAMPAIGNS, setOf())!!
        set(value) {
            prefs.edit { putStringSet(KEY_USED_DEFAULT_CAMPAIGNS, value) }
        }

    /**
     * The raw string is stored. A missing key reads as SubscriptionState.INACTIVE's stringValue,
     * and the string is not checked against the enum.
     */
    var subscriptionState
        get() = prefs.getString(
            KEY_SUBSCRIPTION_STATE,
            SubscriptionState.INACTIVE.stringValue
        )!!
        set(state) {
            prefs.edit { putString(KEY_SUBSCRIPTION_STATE, state) }
        }


    var inAppStatus
        get() = prefs.getString(
            KEY_IN_APP_STATUS,
            InAppStatus.NEVER_PURCHASED.stringValue
        )!!
        set(status) {
            prefs.edit { putString(KEY_IN_APP_STATUS, status) }
        }

    var authorizationStatus
        get() = prefs.getString(
            KEY_AUTHORIZATION_STATUS,
            AuthorizationStatus.UNKNOWN.stringValue
        )!!
        set(status) {
            prefs.edit { putString(KEY_AUTHORIZATION_STATUS, status) }
        }

    var languageConfig
        get() = prefs.getString(KEY_LANGUAGE, "")!!
        set(value) {
            prefs.edit { putString(KEY_LANGUAGE, value) }
        }

    /**
     * The setter stores value.name, and the getter passes that string, or "PROD" when the key is
     * missing, back through Environment.fromValue.
     */
    var environment
        get() = Environment.fromValue(prefs.getString(KEY_ENVIRONMENT, "PROD")!!)
        set(value) {
            prefs.edit { putString(KEY_ENVIRONMENT, value.name) }
        }

    var clientId
        get() = prefs.getString(KEY_CLIENT_ID, "")!!
        set(value) {
            prefs.edit { putString(KEY_CLIENT_ID, value) }
        }

    var purchasedInAppProducts
        get() = prefs.getStringSet(KEY_PURCHASED_INAPPS, setOf())!!
        set(new) {
            prefs.edit { putStringSet(KEY_PURCHASED_INAPPS, new) }
        }

    fun addPurchasedInAppProduct(productId: String) {
        // The current set is copied before adding, so the set that SharedPreferences returned is
        // not mutated. Writing a new set is what makes the addition persist. A duplicate productId
        // leaves the set unchanged.
        val new = purchasedInAppProducts.toMutableSet()
        new.add(productId)
        purchasedInAppProducts = new
    }

    var purchasedSubsProducts
        get() = prefs.getStringSet(KEY_PURCHASED_SUBS, setOf())!!
        set(new) {
            prefs.edit { putStringSet(KEY_PURCHASED_SUBS, new) }
        }

    fun addPurchasedSubsProduct(productId: String) {
        val new = purchasedSubsProducts.toMutableSet()
        new.add(productId)
        purchasedSubsProducts = new
    }

    var usedFreeProducts
        get() = prefs.getStringSet(KEY_USED_FREE_PRODUCTS, setOf())!!
        set(new) {
            prefs.edit { putStringSet(KEY_USED_FREE_PRODUCTS, new) }
        }

    fun addUsedFreeProduct(productId: String) {
        val new = usedFreeProducts.toMutableSet()
        new.add(productId)
        usedFreeProducts = new
    }

    /**
     * Null when never stored. Assigning null through putString removes the key.
     */
    var referrerId
        get() = prefs.getString(KEY_REFERRER, null)
        set(referrerUrl) {
            prefs.edit { putString(KEY_REFERRER, referrerUrl) }
        }

    var turnOffGeoIP
        get() = prefs.getBoolean(KEY_GEO_IP, false)
        set(value) {
            prefs.edit { putBoolean(KEY_GEO_IP, value) }
        }

    /**
     * Unlike the other flags, this one defaults to true when never stored.
     */
    var shouldUpdateEventCounters: Boolean
        get() = prefs.getBoolean(KEY_UPDATE_EVENT_COUNTERS, true)
        set(value) {
            prefs.edit { putBoolean(KEY_UPDATE_EVENT_COUNTERS, value) }
        }

    var lastDailyResetMillis
        get() = prefs.getLong(KEY_LAST_DAILY_RESET_TIME, 0)
        set(millis) {
            prefs.edit { putLong(KEY_LAST_DAILY_RESET_TIME, millis) }
        }

    var sourceNetwork
        get() = prefs.getString(KEY_SOURCE_NETWORK, null)
        set(name) {
            prefs.edit { putString(KEY_SOURCE_NETWORK, name) }
        }

    var sourceCampaign
        get() = prefs.getString(KEY_SOURCE_CAMPAIGN, null)
        set(name) {
            prefs.edit { putString(KEY_SOURCE_CAMPAIGN, name) }
        }

    var sourceAdGroup
        get() = prefs.getString(KEY_SOURCE_AD_GROUP, null)
        set(name) {
            prefs.edit { putString(KEY_SOURCE_AD_GROUP, name) }
        }

    /**
     * The three parts are stored under separate keys. The setter writes them as three separate
     * edits, and a null part removes its key.
     */
    var mediaSource: MediaSource
        get() = MediaSource(
            network = sourceNetwork,
            campaign = sourceCampaign,
            adGroup = sourceAdGroup
        )
        set(value) {
            sourceNetwork = value.network
            sourceCampaign = value.campaign
            sourceAdGroup = value.adGroup
        }

    /**
     * Defaults to null rather than an empty set, so a missing key can be told apart from an empty
     * stored set.
     */
    var trackedAppInstalls
        get() = prefs.getStringSet(KEY_TRACKED_APP_INSTALLS, null)
        set(value) {
            prefs.edit { putStringSet(KEY_TRACKED_APP_INSTALLS, value) }
        }

    var firebaseInstanceId
        get() = prefs.getString(KEY_APP_INSTANCE_ID, null)
        set(value) {
            prefs.edit { putString(KEY_APP_INSTANCE_ID, value) }
        }

    /**
     * The map is stored as one JSON string. A missing key reads as "", and that case ends in
     * emptyMap through either the null fallback or the catch. Unparsable JSON is logged and also
     * gives an empty map.
     */
    fun getProductsByDate(): Map<String, Long> {
        val json = prefs.getString(KEY_PRODUCTS_WITH_DATE, "") ?: ""
        return try {
            // The anonymous TypeToken subclass keeps the Map<String, Long> type arguments at
            // runtime so the JSON can be deserialized into that type.
            val type = object : TypeToken<Map<String, Long>>() {}.type
            JsonFacade.fromJson(json, type) ?: emptyMap()
        } catch (e: Exception) {
            Logger.logError("Can't parse json string: $json", e)
            emptyMap()
        }
    }

    private fun setProductsByDate(value: Map<String, Long>) {
        prefs.edit { putString(KEY_PRODUCTS_WITH_DATE, JsonFacade.toJson(value)) }
    }

    /**
     * This is a read-modify-write on the whole map. With {"a":100} stored, ("b",200) gives
     * {"a":100,"b":200}, and ("a",300) replaces a's timestamp.
     */
    fun setProductReceiptDate(productId: String, timestamp: Long) {
        // Copied into a HashMap because the parsed map may not be mutable.
        val map = HashMap(getProductsByDate())
        map[productId] = timestamp
        setProductsByDate(map)
    }

    var hasMigratedEventsStorage
        get() = prefs.getBoolean(KEY_EVENTS_MIGRATED, false)
        set(value) {
            prefs.edit { putBoolean(KEY_EVENTS_MIGRATED, value) }
        }

    var adjustId
        get() = prefs.getString(KEY_ADJUST_ID, null)
        set(value) {
            prefs.edit { putString(KEY_ADJUST_ID, value) }
        }

    var currencyRatesEtag: String?
        get() = prefs.getString(KEY_REMOTE_RATES_ETAG, null)
        set(value) {
            prefs.edit { putString(KEY_REMOTE_RATES_ETAG, value) }
        }

    var advertisingId: String?
        get() {
            return  prefs.getString(KEY_ADS_ID, null)
        }
        set(adsId) {
            prefs.edit { putString(KEY_ADS_ID, adsId) }
        }

    /**
     * Reads as false when never stored. The setter is the only place in this class that updates
     * gdprStatus.
     */
    var isGdprGranted
        get() = prefs.getBoolean(KEY_GDPR_STATUS, false)
        set(value) {
            // Observers are notified before the edit is applied
            prefs.edit {
                putBoolean(KEY_GDPR_STATUS, value)
                // Because this runs inside the editor lambda before apply, an observer that reads
                // isGdprGranted during notification still gets the previously stored value.
                gdprStatus.setValue(value)
            }
        }

    /**
     * Initialized during construction, so it exists before any caller can assign isGdprGranted.
     */
    val gdprStatus = ReactiveProperty<Boolean>()

    companion object {
        // Changing this file name would make every value written earlier unreachable.
        private const val GENERAL_PREFS_NAME = "general.prefs"

        // These key strings are persisted. Renaming one drops the value stored under it.
        private const val KEY_FIRST_INSTALLED_VERSION = "first_version"
        private const val KEY_FIRST_LAUNCH_DATE = "first_launch"

        private const val KEY_AUTH_TOKEN = "auth_token"
        // Also used as the prefix for the per-version session keys built in sessionsPerVersion.
        private const val KEY_SESSION_COUNTER = "session_counter"
        private const val KEY_USED_DEFAULT_CAMPAIGNS = "used_default_campaigns"
        private const val KEY_SUBSCRIPTION_STATE = "subscription_state"
        private const val KEY_IN_APP_STATUS = "in_app_status"
        private const val KEY_AUTHORIZATION_STATUS = "authorization_status"
        private const val KEY_LANGUAGE = "language_config"
        private const val KEY_ENVIRONMENT = "environment"
        private const val KEY_CLIENT_ID = "client_id"
        private const val KEY_PURCHASED_INAPPS = "purch_products"
        private const val KEY_PURCHASED_SUBS = "purch_subs_products"
        private const val KEY_USED_FREE_PRODUCTS = "free_products"
        private const val KEY_REFERRER = "referrer"
        private const val KEY_GEO_IP = "geo_ip"
        private const val KEY_UPDATE_EVENT_COUNTERS = "update_event_counters"
        private const val KEY_LAST_DAILY_RESET_TIME = "last_daily_reset_time"
        private const val KEY_SOURCE_NETWORK = "source_network_name"
        private const val KEY_SOURCE_CAMPAIGN = "source_campaign_name"
        private const val KEY_SOURCE_AD_GROUP = "source_ad_group"
        private const val KEY_TRACKED_APP_INSTALLS = "tracked_app_installs"
        private const val KEY_APP_INSTANCE_ID = "app_instance_id"
        private const val KEY_PRODUCTS_WITH_DATE = "purch_products_with_date"
        private const val KEY_EVENTS_MIGRATED = "is_events_storage_migrated"
        private const val KEY_ADJUST_ID = "adjust_id"
        private const val KEY_REMOTE_RATES_ETAG = "remote_rates_etag"
        private const val KEY_ADS_ID = "ads_id"
        private const val KEY_GDPR_STATUS = "gdpr_granted"
    }
}
