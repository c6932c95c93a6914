package com.talvotix.sdk.model

internal fun keyCampaignWithSourceType(
    campaignName: String,
    type: ImpressionSource.SourceType,
): String {
    // Joined with '-', so a name that contains '-' can produce the same key as a different name
    // and type pair.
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
    // Keys on type values only, e.g. "rewarded-placement", so all campaigns of one type share the
    // key.
    return "${campaignType.rawValue}-${sourceType.rawValue}"
}
