package com.talvotix.sdk.model.config

/**
 * Purchase state; fromValue ignores case and treats any unknown string as NEVER_PURCHASED.
 */
enum class InAppStatus(val stringValue: String) {
    NEVER_PURCHASED("free"),
    PURCHASED("paying");

    companion object {
        fun fromValue(value: String) = values().find { it.stringValue.equals(value, ignoreCase = true) } ?: NEVER_PURCHASED
    }
}
