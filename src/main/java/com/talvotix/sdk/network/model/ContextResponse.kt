/*
 * Gson target for the getContext reply; context stays an empty CampaignsContext when the reply has
 * no result key.
 */
package com.talvotix.sdk.network.model

import com.google.gson.annotations.SerializedName
import com.talvotix.sdk.model.CampaignsContext

internal class ContextResponse {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("result")
    var context = CampaignsContext()
}
