package com.talvotix.sdk.model

import com.talvotix.sdk.utils.Logger

data class UnsupportedCampaign(
        override val type: CampaignType,
        override val info: CampaignInfo
) : Campaign() {

    /**
     * Logs on every construction, including each copy made by copyCampaign.
     */
    init {
        Logger.log("Unsupported campaign detected (=$info)")
    }

    /**
     * Nested campaigns are ignored because this type carries none.
     */
    override fun copyCampaign(newNestedCampaigns: MutableList<NestedCampaign>?): UnsupportedCampaign {
        return copy()
    }
}
