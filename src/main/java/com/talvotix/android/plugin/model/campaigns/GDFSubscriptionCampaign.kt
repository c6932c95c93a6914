/*
 * Builds a subscription campaign from the SDK model by converting its type and creative screen.
 * Its product list is mapped through GDFCampaignProduct.from and serialized into one JSON string
 * held in products.
 */
package com.talvotix.android.plugin.model.campaigns

import com.talvotix.android.plugin.getJsonString
import com.talvotix.android.plugin.model.GDFCampaignType
import com.talvotix.sdk.model.SubscriptionCampaign

class GDFSubscriptionCampaign(
  name: String,
  type: GDFCampaignType,
  val screen: GDFCampaignScreen,
  val products: String,
) : GDFCampaign(type, name) {
  companion object {
    fun from(campaign: SubscriptionCampaign): GDFSubscriptionCampaign {
      return GDFSubscriptionCampaign(
        campaign.name,
        GDFCampaignType.from(campaign.type),
        GDFCampaignScreen.from(campaign.creative),
        campaign.products.map { GDFCampaignProduct.from(it) }.getJsonString()
      )
    }
  }
}
