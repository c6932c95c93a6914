package com.talvotix.android.plugin

/**
 * Called on every campaign data update. e.g changed flag or player start new ab-test
 *
 * @param campaignType      current campaign type
 * @param campaignName      current campaign name
 */
interface OnCampaignUpdateCallback {
    /**
     * Called on every campaign data update. e.g changed flag or player start new ab-test
     *
     * @param campaignType      current campaign type
     * @param campaignName      current campaign name
     */
    fun onUpdate(campaignType: Int, campaignName: String)
}
