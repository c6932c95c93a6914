/*
 * Filters a campaign's audience by payment state, matched against a user's subscription state and
 * in-app purchase status.
 */
package com.talvotix.sdk.model

import com.google.gson.annotations.SerializedName
import com.talvotix.sdk.model.config.InAppStatus
import com.talvotix.sdk.model.config.SubscriptionState

enum class CampaignPayingStatus {
    @SerializedName("all_users") ALL_USERS,
    @SerializedName("free") FREE_USERS,
    @SerializedName("paying") PAYING_USERS;

    fun isCorresponded(subsStatus: SubscriptionState, inAppStatus: InAppStatus): Boolean {
        // Either signal alone marks the user as paying. For example, a PURCHASED in-app status
        // with an unpaid subscription still matches PAYING_USERS and fails FREE_USERS, while
        // ALL_USERS always matches.
        val userSubsStatus: Boolean = inAppStatus == InAppStatus.PURCHASED || subsStatus.isPaid
        return when (this) {
            PAYING_USERS -> userSubsStatus
            FREE_USERS -> userSubsStatus.not()
            else -> true
        }
    }
}
