/*
 * Decides whether a campaign's subscription-status target matches a user's SubscriptionState. Each
 * constant carries the snake_case name Gson reads from JSON, and isCorresponded holds the matching
 * rules.
 */
package com.talvotix.sdk.model

import com.google.gson.annotations.SerializedName
import com.talvotix.sdk.model.config.SubscriptionState
import com.talvotix.sdk.utils.Logger

enum class CampaignSubscriptionStatus {
    @SerializedName("all_users")
    ALL_USERS,
    @SerializedName("free_users")
    FREE_USERS,
    @SerializedName("trial")
    TRIAL,
    @SerializedName("paid")
    PAID,
    @SerializedName("trial_or_paid")
    TRIAL_OR_PAID,
    @SerializedName("trial_cancelled")
    TRIAL_CANCELLED,
    @SerializedName("paid_cancelled")
    PAID_CANCELLED,
    @SerializedName("never_subscribed")
    NEVER_SUBSCRIBED,
    /**
     * UNSUPPORTED has no serialized name, and it never matches any state.
     */
    UNSUPPORTED;

    /**
     * Examples: FREE_USERS matches every state whose isActive is false. TRIAL_OR_PAID matches
     * every state whose isActive is true. The remaining targets each match exactly one state.
     */
    fun isCorresponded(state: SubscriptionState): Boolean = when (this) {
        ALL_USERS -> true
        FREE_USERS -> if (state.isActive) false else true
        PAID -> if (state == SubscriptionState.ACTIVE_PAID) true else false
        TRIAL -> if (state == SubscriptionState.ACTIVE_TRIAL) true else false
        TRIAL_OR_PAID -> if (state.isActive) true else false
        TRIAL_CANCELLED -> if (state == SubscriptionState.EXPIRED_TRIAL) true else false
        PAID_CANCELLED -> if (state == SubscriptionState.EXPIRED_PAID) true else false
        NEVER_SUBSCRIBED -> if (state == SubscriptionState.INACTIVE) true else false
        // Logs an error and rejects the user instead of throwing, so the caller simply treats the
        // campaign as not matching.
        UNSUPPORTED -> {
            Logger.logError("Illegal campaign subscription status.")
            false
        }
    }
}
