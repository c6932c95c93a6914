/*
 * Converts an SDK notification campaign to the plugin model. It carries only the name, the
 * converted type and a screen built from the creative, with no products field.
 */
package com.talvotix.android.plugin.model.campaigns

import com.talvotix.android.plugin.model.GDFCampaignType
import com.talvotix.sdk.model.NotificationCampaign

class GDFNotificationCampaign(
    name: String,
    type: GDFCampaignType,
    val screen: GDFCampaignScreen
) : GDFCampaign(
    type, name
) {
    companion object {
        fun from(campaign: NotificationCampaign): GDFNotificationCampaign {
            return GDFNotificationCampaign(
                name = campaign.name,
                type = GDFCampaignType.from(campaign.type),
                screen = GDFCampaignScreen.from(campaign.creative)
            )
        }
    }
}
