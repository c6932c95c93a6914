/*
 * Builds the JSON-RPC request envelopes the SDK sends: each function copies its inputs into a
 * params object and wraps it in a JSONRPCPayload with a fixed method name. The functions keep no
 * state, and unless a caller passes an id, every payload carries DEFAULT_REQUEST_ID.
 */
package com.talvotix.sdk.network

import com.talvotix.sdk.core.UserConfig
import com.talvotix.sdk.model.config.MediaSource
import com.talvotix.sdk.network.model.ApplicationParams
import com.talvotix.sdk.network.model.ContextParams
import com.talvotix.sdk.network.model.DeviceParams
import com.talvotix.sdk.network.model.JSONRPCPayload
import com.talvotix.sdk.network.model.ReissueParams
import com.talvotix.sdk.network.model.SegmentationParams
import com.talvotix.sdk.network.model.StoreParams
import com.talvotix.sdk.network.model.TokenParams
import com.talvotix.sdk.purchases.PurchaseRecord

internal const val DEFAULT_REQUEST_ID = "1"

internal fun tokenRequestPayload(
    config: UserConfig,
    adjustId: String?,
    advertisingId: String?,
    id: String = DEFAULT_REQUEST_ID
): JSONRPCPayload {
    val application = ApplicationParams(
        name = config.application.name,
        version = config.application.version
    )

    val device = DeviceParams(
        os = config.device.name,
        osVersion = config.device.version
    )

    val segmentation = SegmentationParams(
        lang = config.language,
        country = config.country,
        launchDate = config.application.firstLaunchDate,
        launchAt = config.application.firstLaunchInSeconds,
        newUser = config.user.isNewUser,
        orientation = config.application.getSupportedOrientation().value
    )
    // This is only ever false or null: turnOffGeoIP == true sends false, while a false or null
    // setting leaves isGeoIP null.
    val geoIpEnabledOverride = if (config.turnOffGeoIP == true) false else null
    val params = TokenParams(
        clientId = config.user.id,
        application = application,
        device = device,
        segmentation = segmentation,
        isGeoIP = geoIpEnabledOverride,
        sdkVersion = "3.4.9",
        adjustId = adjustId,
        advertisingId = advertisingId
    )

    return JSONRPCPayload(id= id, method = "getToken", params = params)
}

internal fun tokenReissueRequestPayload(
    id: String = DEFAULT_REQUEST_ID
): JSONRPCPayload {

    // This is the same SDK version literal that tokenRequestPayload sends, so change both together
    // to keep the two requests equal.
    val params = ReissueParams(sdkVersion = "3.4.9")

    return JSONRPCPayload(id= id, method = "reissueToken", params = params)
}

/**
 * id comes first but has a default, so a caller that omits it must pass disabledCampaignTypes and
 * source by name.
 */
internal fun contextRequestPayload(
    id: String = DEFAULT_REQUEST_ID,
    disabledCampaignTypes: Set<String>,
    source: MediaSource
): JSONRPCPayload {

    // network, campaign and adGroup are copied from source as they are, so null values pass
    // straight into ContextParams.
    val params = ContextParams(
        disabledCampaignTypes = disabledCampaignTypes,
        network = source.network,
        campaign = source.campaign,
        adGroup = source.adGroup
    )
    return JSONRPCPayload(id= id, method = "getContext", params = params)
}

internal fun storeRequestPayload(
    model: String,
    objects: List<Any>,
    id: String = DEFAULT_REQUEST_ID
): JSONRPCPayload {
    val params = StoreParams(
        model = model,
        objects = objects
    )
    return JSONRPCPayload(id= id, method = "store", params = params)
}

internal fun purchaseRequestPayload(
    purchase: PurchaseRecord,
    id: String = DEFAULT_REQUEST_ID
): JSONRPCPayload {
    // The purchase record itself is the params object, so its serialized fields are sent without
    // any wrapper.
    return JSONRPCPayload(id = id, method = "verify_purchase", params = purchase)
}
