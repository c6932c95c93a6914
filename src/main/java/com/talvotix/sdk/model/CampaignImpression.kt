package com.talvotix.sdk.model

data class CampaignImpression internal constructor(
    val campaign: Campaign,
    val source: ImpressionSource,
    val isDefaultCampaign: Boolean,
    private val params: Map<String, Any>?,
) {
    val eventName: String
        get() {
            return source.name
        }

    /**
     * Every value is stringified with toString(); null params give null rather than an empty map.
     */
    val eventParams: Map<String, String>?
        get() = params?.mapValues { (_, value) -> value.toString() }

    fun nestedCampaign(productId: String): NestedCampaign? {
        // Returns the first match when several nested campaigns share a productId, and null when
        // the list is null.
        return campaign.nestedCampaigns?.firstOrNull { it.productId == productId }
    }

    // creativeId of the campaign if it carries a creative, otherwise null
    val creativeId: String?
        get() {
            val campaignWithCreative = this.campaign as? ICampaignWithCreative
            return campaignWithCreative?.creative?.creativeId
        }

    val keyCampaignBySourceType: String
        get() {
            return keyCampaignWithSourceType(this.campaign.name, this.source.type)
        }

    // it's a key camp-src-type
    val keyCampaignBySource: String
        get() {
            // Format is name-sourceName-typeRaw, e.g. "promo-shop-placement".
            return keyCampaignWithSource(this.campaign.name, this.source.name, this.source.type)
        }

    val keyCampaignTypeBySourceType: String
        get() {
            return keyCampaignTypeWithSourceType(this.campaign.type, this.source.type)
        }
}
