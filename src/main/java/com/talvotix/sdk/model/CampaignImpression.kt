/*
 * Describes one display of a campaign from a source and derives reporting values from it: the
 * event name, string-valued parameters, a nested campaign or creative id, and hyphen-joined keys
 * built by the helpers below.
 */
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
     * Every value is converted with toString, so 3 becomes "3"; a null params map gives null and
     * an empty map gives an empty map.
     */
    val eventParams: Map<String, String>?
        get() = params?.mapValues { (_, value) -> value.toString() }

    fun nestedCampaign(productId: String): NestedCampaign? {
        // Returns the first nested campaign whose productId matches, or null when the list is null
        // or nothing matches.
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
            return keyCampaignWithSource(this.campaign.name, this.source.name, this.source.type)
        }

    val keyCampaignTypeBySourceType: String
        get() {
            return keyCampaignTypeWithSourceType(this.campaign.type, this.source.type)
        }
}

/**
 * Parts are joined with hyphens, so a campaign named "promo" and a rawValue of "banner" give
 * "promo-banner".
 */
internal fun keyCampaignWithSourceType(
    campaignName: String,
    type: ImpressionSource.SourceType,
): String {
    return "$campaignName-${type.rawValue}"
}

internal fun keyCampaignWithSource(
    campaignName: String,
    source: String,
    type: ImpressionSource.SourceType,
): String {
    return "$campaignName-$source-${type.rawValue}"
}

internal fun keyCampaignTypeWithSourceType(
    campaignType: CampaignType,
    sourceType: ImpressionSource.SourceType,
): String {
    return "${campaignType.rawValue}-${sourceType.rawValue}"
}
