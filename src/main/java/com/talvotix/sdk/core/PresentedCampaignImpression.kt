/*
 * Pairs a shown campaign impression with its timestamp.
 */
package com.talvotix.sdk.core

import com.talvotix.sdk.model.CampaignImpression

internal data class PresentedCampaignImpression(
    val impression: CampaignImpression,
    val timestamp: Long,
)
