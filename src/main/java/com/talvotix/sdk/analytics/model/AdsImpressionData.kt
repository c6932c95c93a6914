package com.talvotix.sdk.analytics.model

/**
 * Fields every ad mediation reports for an impression.
 */
interface AdsImpressionData {
    val id: String
    val network: String
    /**
     * Nullable, unlike id and network; readers must handle an absent value.
     */
    val impressionId: String?
    val revenue: Double?
    val precision: String?
}
