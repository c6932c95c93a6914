package com.talvotix.sdk.network

import com.talvotix.sdk.utils.Logger

internal enum class Environment {
    STAGE, PROD;

    val url: String
        get() = when (this) {
            STAGE -> "https://staging.backend.example"
            PROD -> "https://backend.example"
        }

    companion object {
        /**
         * Matches enum constant names exactly, so "PROD" resolves but "prod" falls back to PROD
         * with an error logged.
         */
        fun fromValue(enumStr: String): Environment =
            try {
                valueOf(enumStr)
            } catch (e: Exception) {
                Logger.logError("Unknown environment value: $enumStr", e)
                PROD
            }
    }
}
