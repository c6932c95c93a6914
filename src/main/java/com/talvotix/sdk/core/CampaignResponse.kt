/*
 * Pairs a campaign with an impression source type in one value.
 */
package com.talvotix.sdk.core

import com.talvotix.sdk.model.Campaign
import com.talvotix.sdk.model.ImpressionSource

data class CampaignResponse(val campaign: Campaign, val sourceType: ImpressionSource.SourceType)
