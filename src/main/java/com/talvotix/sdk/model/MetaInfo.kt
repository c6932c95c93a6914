/*
 * Holds optional display metadata read from snake_case JSON keys: banner position, creative,
 * splash screen, promoted application and link. Every field is nullable and starts as null, so
 * readers must handle missing keys.
 */
package com.talvotix.sdk.model

import com.google.gson.annotations.SerializedName
import com.talvotix.sdk.model.internal.BannerPosition
import com.talvotix.sdk.model.internal.PromotedApplication

internal class MetaInfo {

    @SerializedName("banner_position")
    var bannerPosition: BannerPosition? = null

    @SerializedName("creative")
    var creative: CreativeModel? = null

    @SerializedName("splashscreen")
    var splash: SplashscreenModel? = null

    @SerializedName("promoted_application")
    var application: PromotedApplication? = null

    @SerializedName("promoted_link")
    var promotedLink: String? = null
}
