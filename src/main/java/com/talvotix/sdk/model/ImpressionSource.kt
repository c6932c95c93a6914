package com.talvotix.sdk.model

/**
 * What a campaign was shown for: an event, an LTO trigger or a placement, by name.
 */
data class ImpressionSource(val name: String, val type: SourceType) {
    /**
     * rawValue is the lowercase string form of each source type.
     */
    enum class SourceType(val rawValue: String) {
        EVENT("event"),
        TRIGGER("trigger"),
        PLACEMENT("placement")
    }
}
