/*
 * Converts each SDK Creative subclass into one flat screen record for the bridge. It chooses a
 * ScreenType code by subclass and copies only the fields that kind has, turning nulls into empty
 * strings or defaults. Bonus campaigns call it to describe their screen.
 */
package com.talvotix.android.plugin.model.campaigns

import com.talvotix.android.plugin.getJsonString
import com.talvotix.sdk.model.internal.BundleCreative
import com.talvotix.sdk.model.internal.Creative
import com.talvotix.sdk.model.internal.CustomCreative
import com.talvotix.sdk.model.internal.ImageCreative
import com.talvotix.sdk.model.internal.NoUiCreative
import com.talvotix.sdk.model.internal.NotificationAlertCreative
import com.talvotix.sdk.model.internal.PlayableCreative
import com.talvotix.sdk.model.internal.SystemAlertCreative

/**
 * Flat mirror of every creative kind; type is the ScreenType code, and fields a kind lacks stay
 * empty or 0. url is the page of bundle and playable screens. A missing background is opaque.
 */
data class GDFCampaignScreen(
    val type: Int,
    val attributes: String,
    val screenId: String = "",
    val url: String = "",
    val portraitUrl: String = "",
    val landscapeUrl: String = "",
    val backgroundColor: String = "",
    val backgroundOpacity: Int = 100,
    val buttonDelay: Int = 0,
    val title: String = "",
    val message: String = "",
    val closeButton: String = "",
    val actionButton: String = ""
) {
    companion object {
        /**
         * The when is returned as a value with no else branch, so Creative must be sealed with all
         * its subclasses listed. Adding a creative kind breaks compilation until it gets a branch
         * here.
         */
        fun from(creative: Creative): GDFCampaignScreen {
            // Attributes are serialized once, up front, because every creative kind carries them.
            val attributes = creative.attributes.getJsonString()
            // Image, bundle and playable screens treat the background the same way. For example,
            // an ImageCreative whose background is null yields backgroundColor "" and
            // backgroundOpacity 100. Null image urls and null alert titles become empty strings,
            // while message and button texts are copied as they are. Notification alerts carry no
            // action button, so their actionButton stays empty. Custom and no-UI screens get
            // nothing beyond attributes, apart from the custom screenId.
            return when (creative) {
                is CustomCreative -> GDFCampaignScreen(ScreenType.Custom.value, attributes, screenId = creative.screenId)
                is ImageCreative -> GDFCampaignScreen(
                    ScreenType.Image.value, attributes,
                    portraitUrl = creative.portrait ?: "",
                    landscapeUrl = creative.landscape ?: "",
                    backgroundColor = creative.background?.color ?: "",
                    backgroundOpacity = creative.background?.opacity ?: 100,
                    buttonDelay = creative.showButtonTimeout
                )
                is NoUiCreative -> GDFCampaignScreen(ScreenType.NoUI.value, attributes)
                is BundleCreative -> GDFCampaignScreen(
                    ScreenType.Bundle.value, attributes, url = creative.url,
                    backgroundColor = creative.background?.color ?: "",
                    backgroundOpacity = creative.background?.opacity ?: 100,
                    buttonDelay = creative.showButtonTimeout
                )
                is SystemAlertCreative -> GDFCampaignScreen(
                    ScreenType.SystemAlert.value, attributes,
                    title = creative.title ?: "",
                    message = creative.message,
                    closeButton = creative.closeBtn,
                    actionButton = creative.actionBtn
                )
                is PlayableCreative -> GDFCampaignScreen(
                    ScreenType.Playable.value, attributes, url = creative.url,
                    backgroundColor = creative.background?.color ?: "",
                    backgroundOpacity = creative.background?.opacity ?: 100,
                    buttonDelay = creative.showButtonTimeout
                )
                is NotificationAlertCreative -> GDFCampaignScreen(
                    ScreenType.NotificationAlert.value, attributes,
                    title = creative.title ?: "",
                    message = creative.message,
                    closeButton = creative.closeBtn
                )
            }
        }
    }
}
