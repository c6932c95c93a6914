/*
 * Selects the backend base URL by environment name. fromValue parses a name with valueOf, logging
 * and falling back to PROD for any unknown or wrongly cased name, so "stage" gives PROD.
 */
package com.talvotix.sdk.network

import com.talvotix.sdk.utils.Logger

enum class Environment {
    STAGE, PROD;

    /**
     * The system property talvotix.backend.url, when set, points every environment at that backend.
     */
    val url: String
        get() = System.getProperty("talvotix.backend.url") ?: when (this) {
            STAGE -> "https://staging.backend.example"
            PROD -> "https://backend.example"
        }

    companion object {
        fun fromValue(enumStr: String): Environment =
            try {
                valueOf(enumStr)
            } catch (e: Exception) {
                Logger.logError("Unknown environment value: $enumStr", e)
                PROD
            }
    }
}
