/*
 * Three click counter scopes (global, per version and per session), each naming its fragment of
 * the stored key.
 */
package com.talvotix.sdk.counter

internal enum class ClickCounterType : CounterType {
    GLOBAL,
    VERSION,
    SESSION;

    override val key: String
        get() = when (this) {
            GLOBAL -> "global_clicks"
            VERSION -> "version_clicks"
            SESSION -> "session_clicks"
        }
}
