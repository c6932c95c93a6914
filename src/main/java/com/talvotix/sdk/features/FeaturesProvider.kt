/*
 * Resolves feature flag values from two raw configuration maps, a regular one and a default one.
 * For each key it picks the first option whose trigger matches the current subscription, in-app,
 * authorization, referrer and purchase state. setupFeatures and setupDefaultFeatures parse the raw
 * maps into FeatureConfig entries and resolve them, and any change to a status property or a
 * purchase re-resolves both maps. Observers of observeUpdate are notified only when a resolved map
 * actually changes. Typed getters read the regular map first and fall back to the default one, and
 * they throw until at least one map exists.
 */
package com.talvotix.sdk.features

import com.talvotix.sdk.core.CampaignsTracker
import com.talvotix.sdk.core.GeneralStorage
import com.talvotix.sdk.features.model.FeatureConfig
import com.talvotix.sdk.features.model.FeatureOption
import com.talvotix.sdk.features.model.purchaseLimits
import com.talvotix.sdk.features.model.referrerLimits
import com.talvotix.sdk.model.config.AuthorizationStatus
import com.talvotix.sdk.model.config.InAppStatus
import com.talvotix.sdk.model.config.SubscriptionState
import com.talvotix.sdk.model.internal.isCorresponds
import com.talvotix.sdk.utils.JsonFacade
import com.talvotix.sdk.utils.Logger
import com.talvotix.sdk.utils.extensions.filterNotNullValues

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

internal class FeaturesProvider(
    private val campaignsTracker: CampaignsTracker,
    generalStorage: GeneralStorage
) : Features {

    /**
     * Resolved key-to-value maps. They stay null until first resolved, and isInitialized treats
     * either one being non-null as ready.
     */
    private var features: Map<String, Any>? = null
    private var defaultFeatures: Map<String, Any>? = null

    /**
     * Parsed configs are kept so that status changes can re-resolve values without the raw maps
     * being supplied again.
     */
    private var featureConfig: Map<String, FeatureConfig>? = null
    private var defaultFeatureConfig: Map<String, FeatureConfig>? = null

    /**
     * Because this is a BehaviorSubject, a new subscriber immediately receives the latest update
     * event if one has already been emitted, and nothing before the first.
     */
    private val updateEventSubject = BehaviorSubject.create<Unit>()

    /**
     * The initial value is read from storage once, at construction. The setter assigns first and
     * re-resolves only when the value differs, so assigning the same state emits nothing. The
     * other three status properties follow the same pattern.
     */
    var subscriptionStatus: SubscriptionState = SubscriptionState.fromValue(generalStorage.subscriptionState)
        set(value) {
            val prev = field
            field = value
            if (prev != value) {
                updateFeaturesOnTrigger()
            }
        }

    var inAppStatus: InAppStatus = InAppStatus.fromValue(generalStorage.inAppStatus)
        set(value) {
            val prev = field
            field = value
            if (prev != value) {
                updateFeaturesOnTrigger()
            }
        }

    var authorizationStatus: AuthorizationStatus = AuthorizationStatus.fromValue(generalStorage.authorizationStatus)
        set(value) {
            val prev = field
            field = value
            if (prev != value) {
                updateFeaturesOnTrigger()
            }
        }

    var referrerId: String? = generalStorage.referrerId
        set(value) {
            val prev = field
            field = value
            if (prev != value) {
                updateFeaturesOnTrigger()
            }
        }

    /**
     * Only the regular map is re-resolved here, and the default map keeps its last resolved
     * values. Null values in the input are dropped before parsing.
     */
    fun setupFeatures(features: Map<String, Any?>) {
        featureConfig = parseFeatureConfig(features.filterNotNullValues())

        if (updateFeatureValues(this.featureConfig)) {
            updateEventSubject.onNext(Unit)
        }
    }

    /**
     * Mirrors setupFeatures for the default map and leaves the regular map untouched.
     */
    fun setupDefaultFeatures(features: Map<String, Any?>) {
        defaultFeatureConfig = parseFeatureConfig(features.filterNotNullValues())

        if (updateDefaultFeatureValues(this.defaultFeatureConfig)) {
            updateEventSubject.onNext(Unit)
        }
    }

    /**
     * Re-resolves both maps so that purchaseLimits triggers are evaluated again against
     * campaignsTracker.allUsedProducts.
     */
    fun onProductPurchase() {
        updateFeaturesOnTrigger()
    }

    /**
     * This also becomes true when a status change occurs before any setup call: a null config
     * resolves to an empty map, and null differs from an empty map.
     */
    private fun isInitialized() = features != null || defaultFeatures != null

    override fun observeUpdate(): Observable<Unit> = updateEventSubject

    /**
     * A value of the wrong type in the regular map is skipped rather than returned. With
     * features["x"] = "yes" and defaultFeatures["x"] = true, the result is true. The other typed
     * getters use the same order.
     */
    override fun getBoolean(key: String): Boolean {
        checkInitialization(key)

        return when {
            features?.get(key) is Boolean -> features?.get(key) as Boolean
            defaultFeatures?.get(key) is Boolean -> defaultFeatures?.get(key) as Boolean
            else -> {
                logValueNotFoundError(key, "Boolean")
                false
            }
        }
    }

    override fun getString(key: String): String {
        checkInitialization(key)
        return when {
            features?.get(key) is String -> features?.get(key) as String
            defaultFeatures?.get(key) is String -> defaultFeatures?.get(key) as String
            else -> {
                logValueNotFoundError(key, "String")
                ""
            }
        }
    }

    /**
     * Any Number is accepted and converted, so a stored 2.9 yields 2.
     */
    override fun getLong(key: String): Long {
        checkInitialization(key)
        return when {
            features?.get(key) is Number -> (features?.get(key) as Number).toLong()
            defaultFeatures?.get(key) is Number -> (defaultFeatures?.get(key) as Number).toLong()
            else -> {
                logValueNotFoundError(key, "Long")
                0L
            }
        }
    }

    override fun getDouble(key: String): Double {
        checkInitialization(key)
        return when {
            features?.get(key) is Number -> (features?.get(key) as Number).toDouble()
            defaultFeatures?.get(key) is Number -> (defaultFeatures?.get(key) as Number).toDouble()
            else -> {
                logValueNotFoundError(key, "Double")
                0.0
            }
        }
    }

    /**
     * The cast to Map<String, Any> is unchecked, so keys of another type only surface when the
     * caller reads them.
     */
    override fun getCustom(key: String): Map<String, Any> {
        checkInitialization(key)
        return when {
            features?.get(key) is Map<*, *> -> features?.get(key) as Map<String, Any>
            defaultFeatures?.get(key) is Map<*, *> -> defaultFeatures?.get(key) as Map<String, Any>
            else -> {
                logValueNotFoundError(key, "Custom")
                emptyMap()
            }
        }
    }

    override fun <T : Any> getCustomObject(key: String, objectClass: Class<T>): T? {
        checkInitialization(key)
        // Falls back to the default value when the regular one is missing or can't be converted
        return (features?.get(key) as? Map<String, Any?>)?.let { JsonFacade.createFromMap(it, objectClass) }
            ?: (defaultFeatures?.get(key) as? Map<String, Any?>)?.let { JsonFacade.createFromMap(it, objectClass) }
            ?: run {
                logValueNotFoundError(key, objectClass.name)
                null
            }
    }

    /**
     * A stored value of any type is serialized. Resolved maps never hold null values, so a
     * non-null lookup means the key exists.
     */
    override fun getCustomJsonData(key: String): String {
        checkInitialization(key)
        return when {
            features?.get(key) != null -> JsonFacade.toJson(features?.get(key)!!)
            defaultFeatures?.get(key) != null -> JsonFacade.toJson(defaultFeatures?.get(key)!!)
            else -> {
                logValueNotFoundError(key, "CustomJson")
                ""
            }
        }
    }

    override fun getAllFeatures(): Map<String, Any> = features ?: emptyMap()

    override fun getAllDefaultFeatures(): Map<String, Any> = defaultFeatures ?: emptyMap()

    /**
     * Only a map that carries an options key is parsed as a full FeatureConfig. If that conversion
     * yields null, or the value is anything else, the raw value is wrapped by the one-argument
     * constructor instead.
     */
    private fun parseFeatureConfig(features: Map<String, Any>): Map<String, FeatureConfig> {
        val featureConfig = mutableMapOf<String, FeatureConfig>()
        features.map { (key, config) ->
            val conf = if (config is Map<*, *> && config.containsKey("options")) {
                JsonFacade.createFromMap(config as Map<String, Any?>, FeatureConfig::class.java) ?: FeatureConfig(config)
            } else {
                FeatureConfig(config)
            }

            featureConfig[key] = conf
        }

        return featureConfig
    }

    /**
     * Both updates are computed into locals before the check, so the default map is re-resolved
     * even when the regular one changed. Putting the calls directly inside the || would skip the
     * second.
     */
    private fun updateFeaturesOnTrigger() {
        val regular = updateFeatureValues(featureConfig)
        val default = updateDefaultFeatureValues(defaultFeatureConfig)

        if (regular || default) {
            updateEventSubject.onNext(Unit)
        }
    }

    /**
     * Compares by map equality, so rebuilding an identical map reports no change and emits
     * nothing.
     */
    private fun updateFeatureValues(config: Map<String, FeatureConfig>?): Boolean {
        val updated = buildFeatureValueMap(config)
        if (features != updated) {
            features = updated
            return true
        }

        return false
    }

    private fun updateDefaultFeatureValues(config: Map<String, FeatureConfig>?): Boolean {
        val updated = buildFeatureValueMap(config)
        if (defaultFeatures != updated) {
            defaultFeatures = updated
            return true
        }

        return false
    }

    private fun buildFeatureValueMap(features: Map<String, FeatureConfig>?): Map<String, Any> {
        val mappedFeatures = mutableMapOf<String, Any>()
        features?.forEach { (key, config) ->
            val suitableOption = config.options.firstOrNull { option -> isSuitable(option) }
            mappedFeatures[key] = suitableOption?.value ?: config.defaultValue
        }

        return mappedFeatures
    }

    /**
     * A trigger field left null acts as a wildcard, because ?. yields null and null != false
     * holds. Every field that is set, plus the referrer and purchase limit checks, must match for
     * the option to be chosen. payingStatus is judged on subscription and in-app status together.
     */
    private fun isSuitable(option: FeatureOption): Boolean {
        return option.trigger.subscriptionStatus?.isCorresponded(subscriptionStatus) != false &&
                    option.trigger.inappStatus?.isCorresponded(inAppStatus) != false &&
                    option.trigger.authorizationStatus?.isCorresponded(authorizationStatus) != false &&
                    option.trigger.payingStatus?.isCorresponded(subscriptionStatus, inAppStatus) != false &&
                    option.trigger.referrerLimits.isCorresponds(referrerId) &&
                    option.trigger.purchaseLimits.isCorresponds(campaignsTracker.allUsedProducts)
    }

    private fun logValueNotFoundError(key: String, type: String) {
        Logger.logError("No value of type '$type' was found by key '$key'.")
    }

    /**
     * Every typed getter calls this first, so reads made before either map exists fail with
     * IllegalStateException rather than returning fallbacks.
     */
    private fun checkInitialization(key: String) {
        if (!isInitialized()) {
            throw IllegalStateException("Can't access value for '$key'. Features were not initialized.")
        }
    }
}
