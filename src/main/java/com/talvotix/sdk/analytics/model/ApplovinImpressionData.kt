/*
 * Impression data from the AppLovin mediation, with only the shared fields.
 */
package com.talvotix.sdk.analytics.model

data class ApplovinImpressionData(
    override val id: String,
    override val network: String,
    override val impressionId: String?,
    override val revenue: Double?,
    override val precision: String?
) : AdsImpressionData
