package com.talvotix.sdk.model

import com.google.gson.annotations.SerializedName
import com.talvotix.sdk.model.config.AuthorizationStatus
import com.talvotix.sdk.utils.Logger

/**
 * Serialized names map the server's "all_users", "unauthorized" and "authorized" strings to these
 * constants.
 */
enum class CampaignAuthorizationStatus {
    @SerializedName("all_users")
    ALL_USERS,

    @SerializedName("unauthorized")
    UNAUTHORIZED,

    @SerializedName("authorized")
    AUTHORIZED,

    UNSUPPORTED;

    /**
     * @param [status] Tells whether a user is authorized or not.
     * @property [ALL_USERS] Always true
     * @property [UNAUTHORIZED] If this campaign has "UNAUTHORIZED" status, true will be returned if AuthorizationStatus.UNAUTHORIZED is passed, otherwise false will be returned
     * @property [AUTHORIZED] If this campaign has "AUTHORIZED" status, true will be returned if AuthorizationStatus.AUTHORIZED is passed, otherwise false will be returned
     * @property [UNSUPPORTED] Will be logged that this campaign has illegal CampaignAuthorizationStatus, false will be returned
     * @return [Boolean]
     */
    fun isCorresponded(status: AuthorizationStatus): Boolean {
        // ALL_USERS matches any status; UNAUTHORIZED and AUTHORIZED match only their own value.
        // UNSUPPORTED logs an error and never matches, so such campaigns are filtered out.
        return when (this) {
            ALL_USERS -> true
            UNAUTHORIZED -> status == AuthorizationStatus.UNAUTHORIZED
            AUTHORIZED -> status == AuthorizationStatus.AUTHORIZED
            UNSUPPORTED -> {
                Logger.logError("Illegal campaign authorization status.")
                false
            }
        }
    }
}
