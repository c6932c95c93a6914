/*
 * Builds a GDFLtoInfo from an SDK LtoInfo, copying name and spot, converting the badge creative,
 * and turning millisecond start and end times into whole seconds.
 */
package com.talvotix.android.plugin.model.lto

import com.talvotix.sdk.model.LtoInfo

internal data class GDFLtoInfo(
    val name: String,
    val spot: String,
    val startTimeSec: Long,
    val endTimeSec: Long,
    val badgeCreative: GDFLtoBadgeCreative
) {
    companion object {
        fun from(info: LtoInfo): GDFLtoInfo {
            val millisPerSec = 1000L
            return GDFLtoInfo(
                name = info.campaignName,
                spot = info.spot,
                startTimeSec = info.startTimeMillis / millisPerSec,
                endTimeSec = info.endTimeMillis / millisPerSec,
                badgeCreative = GDFLtoBadgeCreative.from(info.getBadgeCreative()),
            )
        }
    }
}
