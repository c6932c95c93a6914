/*
 * ironSource impression data: the shared fields plus adUnit, instanceName, ab, auctionId,
 * segmentName, lifetimeRevenue and encryptedCPM, all nullable.
 */
package com.talvotix.sdk.analytics.model

data class IronSourceImpressionData(
    override val id: String,
    override val network: String,
    override val impressionId: String?,
    override val revenue: Double?,
    override val precision: String?,
    val adUnit: String?,
    val instanceName: String?,
    val ab: String?,
    val auctionId: String?,
    val segmentName: String?,
    val lifetimeRevenue: Double?,
    val encryptedCPM: String?
) : AdsImpressionData
