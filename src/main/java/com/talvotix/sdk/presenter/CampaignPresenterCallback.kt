/*
 * Receives dialog-close events and, per CampaignType, impression, failed-impression, click and
 * close events.
 */
package com.talvotix.sdk.presenter

import com.talvotix.sdk.model.CampaignType

interface CampaignPresenterCallback {
    fun onDialogClose()
    fun onCampaignImpression(type: CampaignType)
    /**
     * The reason is nullable, so implementations must handle a missing reason.
     */
    fun onCampaignImpressionFail(campaignType: CampaignType, reason: String?)
    fun onCampaignClick(type: CampaignType)
    fun onCampaignClose(type: CampaignType)
}
