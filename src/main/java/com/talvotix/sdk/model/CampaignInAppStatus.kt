/*
 * Campaign audience setting read through Gson names, used to check whether a user's purchase
 * status fits the campaign.
 */
package com.talvotix.sdk.model

import com.google.gson.annotations.SerializedName
import com.talvotix.sdk.model.config.InAppStatus
import com.talvotix.sdk.utils.Logger

enum class CampaignInAppStatus {
    @SerializedName("all_users")
    ALL_USERS,

    @SerializedName("free_users")
    FREE_USERS,

    @SerializedName("paying_users")
    PAYING_USERS,

    UNSUPPORTED;

    fun isCorresponded(status: InAppStatus): Boolean {
        return when (this) {
            ALL_USERS -> true
            // Only users who never purchased count as free users; any other InAppStatus value
            // fails.
            FREE_USERS -> status == InAppStatus.NEVER_PURCHASED
            PAYING_USERS -> status == InAppStatus.PURCHASED
            // An unsupported status is logged as an error and matches no user.
            UNSUPPORTED -> run {
                Logger.logError("Illegal campaign inapp status.")
                false
            }
        }
    }
}
