package com.talvotix.sdk.model.config

/**
 * Server authorization state; fromValue ignores case and maps unrecognized strings to UNKNOWN.
 */
enum class AuthorizationStatus(val stringValue: String) {
    AUTHORIZED("authorized"),
    UNAUTHORIZED("unauthorized"),
    UNKNOWN("unknown");

    companion object {
        fun fromValue(value: String) = values().find { it.stringValue.equals(value, ignoreCase = true) } ?: UNKNOWN
    }
}
