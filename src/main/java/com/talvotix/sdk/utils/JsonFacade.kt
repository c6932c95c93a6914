package com.talvotix.sdk.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory
import com.talvotix.sdk.model.CampaignType
import com.talvotix.sdk.model.ILtoCampaign
import com.talvotix.sdk.model.LtoBonusCampaign
import com.talvotix.sdk.model.LtoInAppCampaign
import com.talvotix.sdk.model.LtoMixedCampaign
import com.talvotix.sdk.model.LtoPromoCampaign
import com.talvotix.sdk.model.LtoRewardedVideoCampaign
import com.talvotix.sdk.model.LtoSubscriptionCampaign
import com.talvotix.sdk.model.PromoApp
import com.talvotix.sdk.model.PromoDestination
import com.talvotix.sdk.model.PromoLink
import com.talvotix.sdk.model.internal.BundleCreative
import com.talvotix.sdk.model.internal.Creative
import com.talvotix.sdk.model.internal.CustomCreative
import com.talvotix.sdk.model.internal.ImageCreative
import com.talvotix.sdk.model.internal.NoUiCreative
import com.talvotix.sdk.model.internal.NotificationAlertCreative
import com.talvotix.sdk.model.internal.PlayableCreative
import com.talvotix.sdk.model.internal.SystemAlertCreative
import java.lang.reflect.Type

internal object JsonFacade {

    /**
     * Built once on first use and shared; a Gson instance can be used from several threads.
     */
    val gson: Gson by lazy { createGson() }

    /**
     * Converts a JSON string to an object of the specified type.
     *
     * @param T The type of object to convert the JSON string to.
     * @param jsonString The JSON string to be converted.
     * @param clazz The Class object of the type T.
     * @return An object of type T if the conversion is successful, null otherwise.
     */
    fun <T : Any> fromJson(jsonString: String, clazz: Class<T>): T? {
        try {
            return gson.fromJson(jsonString, clazz)
        } catch (exception: Exception) {
            Logger.logError("Can't parse json string: $jsonString", exception)
            return null
        }
    }

    /**
     * Use this overload for generic targets such as lists, where a Class loses the type arguments;
     * T is not checked against type.
     */
    fun <T : Any> fromJson(jsonString: String, type: Type): T? {
        try {
            return gson.fromJson(jsonString, type)
        } catch (exception: Exception) {
            Logger.logError("Can't parse json string: $jsonString", exception)
            return null
        }
    }

    /**
     * Converts a map to an object of the specified type.
     *
     * @param T The type of object to convert the map to.
     * @param map The map to be converted.
     * @param clazz The Class object of the type T.
     * @return An object of type T if the conversion is successful, null otherwise.
     */
    fun <T : Any> createFromMap(map: Map<String, Any?>, clazz: Class<T>): T? {
        // Round-trips through JSON so the map goes through the same adapters and number handling
        // as parsed text.
        val jsonObject = gson.toJson(map)
        return fromJson(jsonObject, clazz)
    }

    /**
     * Converts an object to its JSON string representation.
     *
     * @param T The type of object to be converted to a JSON string.
     * @param jsonObject The object to be converted.
     * @return The JSON string representation of the object.
     */
    fun <T> toJson(jsonObject: T): String {
        return gson.toJson(jsonObject)
    }

    // MARK: Private

    private fun createGson(): Gson {
        // Selects the ILtoCampaign subclass from the campaignType field; labels come from
        // CampaignType.rawValue, so changing one changes both what is written and what can be
        // read.
        val campaignTypeAdapterFactory = RuntimeTypeAdapterFactory.of(ILtoCampaign::class.java, "campaignType")
            .registerSubtype(LtoInAppCampaign::class.java, CampaignType.LTO_INAPP.rawValue)
            .registerSubtype(LtoSubscriptionCampaign::class.java, CampaignType.LTO_SUBSCRIPTION.rawValue)
            .registerSubtype(LtoPromoCampaign::class.java, CampaignType.LTO_CROSS_PROMO.rawValue)
            .registerSubtype(LtoRewardedVideoCampaign::class.java, CampaignType.LTO_REWARDED_VIDEO.rawValue)
            .registerSubtype(LtoBonusCampaign::class.java, CampaignType.LTO_BONUS.rawValue)
            .registerSubtype(LtoMixedCampaign::class.java, CampaignType.LTO_MIXED.rawValue)

        // Creative subclasses keyed by the literal type field; these strings belong to the JSON
        // format, so renaming one stops older JSON from parsing as that subclass.
        val creativeTypeAdapterFactory = RuntimeTypeAdapterFactory.of(Creative::class.java, "type")
            .registerSubtype(CustomCreative::class.java, "custom")
            .registerSubtype(ImageCreative::class.java, "image")
            .registerSubtype(SystemAlertCreative::class.java, "alert")
            .registerSubtype(PlayableCreative::class.java, "playable")
            .registerSubtype(NotificationAlertCreative::class.java, "notificationAlert")
            .registerSubtype(BundleCreative::class.java, "bundle")
            .registerSubtype(NoUiCreative::class.java, "noUi")

        // A separate factory for PromoDestination, so its "type" labels never mix with the
        // Creative labels.
        val promoDestinationTypeAdapterFactory = RuntimeTypeAdapterFactory.of(PromoDestination::class.java, "type")
            .registerSubtype(PromoApp::class.java, "app")
            .registerSubtype(PromoLink::class.java, "link")

        // HTML escaping off keeps < > & = ' literal in output. LONG_OR_DOUBLE parses untyped
        // numbers as 5 -> 5L and 5.5 -> 5.5 instead of 5 -> 5.0.
        return GsonBuilder()
            .disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .registerTypeAdapterFactory(campaignTypeAdapterFactory)
            .registerTypeAdapterFactory(creativeTypeAdapterFactory)
            .registerTypeAdapterFactory(promoDestinationTypeAdapterFactory)
            .create()
    }
}
