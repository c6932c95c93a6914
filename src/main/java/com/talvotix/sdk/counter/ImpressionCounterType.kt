/*
 * Four impression counter scopes; each key becomes the second part of a stored key, such as
 * "banner.session_impressions" in the default layout.
 */
package com.talvotix.sdk.counter

internal enum class ImpressionCounterType : CounterType {
    GLOBAL,
    VERSION,
    SESSION,
    DAILY;

    override val key: String
        get() = when (this) {
            GLOBAL -> "global_impressions"
            VERSION -> "version_impressions"
            SESSION -> "session_impressions"
            DAILY -> "daily_impressions"
        }
}
