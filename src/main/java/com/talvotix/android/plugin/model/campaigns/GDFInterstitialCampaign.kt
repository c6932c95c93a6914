/*
 * Converts an SDK interstitial campaign into its plugin form. It copies the name, converts the
 * type with GDFCampaignType.from and converts the splash data with GDFSplashscreen.from.
 */
package com.talvotix.android.plugin.model.campaigns

import com.talvotix.android.plugin.model.GDFCampaignType
import com.talvotix.sdk.model.InterstitialCampaign

/**
 * Hands type before name to GDFCampaign.
 */
class GDFInterstitialCampaign(
    name: String,
    type: GDFCampaignType,
    val splashscreen: GDFSplashscreen,
) : GDFCampaign(type, name) {
    companion object {
        fun from(campaign: InterstitialCampaign): GDFInterstitialCampaign {
            return GDFInterstitialCampaign(
                name = campaign.name,
                type = GDFCampaignType.from(campaign.type),
                splashscreen = GDFSplashscreen.from(campaign.splash),
            )
        }
    }
}
