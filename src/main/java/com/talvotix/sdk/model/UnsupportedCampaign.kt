package com.talvotix.sdk.model

import com.talvotix.sdk.utils.Logger

data class UnsupportedCampaign(
        override val type: CampaignType,
        override val info: CampaignInfo
) : Campaign(null) {

    /**
     * Logs on every construction, including each copy made by copyCampaign.
     */
    init {
        Logger.log("Unsupported campaign detected (=$info)")
    }

    /**
     * Nested campaigns are ignored because this type passes null to Campaign and carries none.
     */
    override fun copyCampaign(newNested: List<NestedCampaign>?): UnsupportedCampaign {
        return copy()
    }
}
