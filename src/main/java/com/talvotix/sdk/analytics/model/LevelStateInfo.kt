package com.talvotix.sdk.analytics.model

/**
 * Mutable so the game can update mode and levels in place; events copy the values when built.
 */
class LevelStateInfo(
    var mode: String?,
    var level: Int?,
    var maxLevel: Int?
) {
    companion object {
        /**
         * Builds a fresh instance per call, so mutating one never affects another.
         */
        fun emptyState() = LevelStateInfo(null, null, null)
    }
}
