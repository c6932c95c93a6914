/*
 * Type and filter settings that every campaign exposes.
 */
package com.talvotix.sdk.model

interface ICampaign {
    val type: CampaignType
    val info: CampaignInfo
}
