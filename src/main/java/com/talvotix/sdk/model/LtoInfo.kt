package com.talvotix.sdk.model

import com.google.gson.annotations.SerializedName
import com.talvotix.sdk.model.internal.BadgeCreative
import com.talvotix.sdk.model.internal.CreativeResource
import com.talvotix.sdk.model.internal.CreativeResourceType

/**
 * Campaign LTO (limited time offer) info - offer expiration etc.
 * @see [ILtoCampaign]
 */
data class LtoInfo(
    @SerializedName("campaign")
    val campaignName: String,

    @SerializedName("spot")
    val spot: String,

    @SerializedName("spotImage")
    internal val defaultSpotImage: String?,

    @SerializedName("startTime")
    val startTimeMillis: Long, //when offer started

    @SerializedName("campaignInfo")
    internal val campaign: ILtoCampaign?, //used timer settings

    @SerializedName("endTime")
    internal val offerEndTime: Long?, //if offer has a fixed expiration date

    @SerializedName("hasPriority")
    internal val hasPriority: Boolean?, //whether offer has priority

    @SerializedName("launchedTrigger")
    internal val launchedTrigger: String? // trigger name that triggered spot
) {

    /**
     * A fixed end time wins. Otherwise end = start + LTO duration, e.g. start 1000 and duration
     * 500 give 1500. With no campaign or duration, the end equals the start.
     */
    val endTimeMillis: Long
        get() = offerEndTime ?: (startTimeMillis + (campaign?.ltoContext?.duration ?: 0L))

    /**
     * Every field falls back to an empty string, null or an empty map, so a badge is always
     * returned even when the campaign or badge is absent.
     */
    fun getBadgeCreative(): BadgeCreative {
        val badge = campaign?.ltoContext?.badge

        // The timer shows unless the chosen setting is explicitly true. A missing setting shows
        // it.
        return BadgeCreative(
            badge?.tag ?: "",
            badge?.title ?: "",
            badge?.labelText ?: "",
            badge?.let { getResource(it) } ?: CreativeResource(CreativeResourceType.IMAGE, ""),
            defaultSpotImage,
            // badge setting wins when a badge exists, otherwise the tag setting is used
            (if (badge != null) badge.isTimerHidden else campaign?.ltoContext?.tag?.isTimerHidden) != true,
            badge?.lastMinutesTimer,
            badge?.attributes ?: emptyMap()
        )
    }
}

/**
 * Resource priority is Lottie, then compressed Lottie, then image. With no URLs at all, this gives
 * an IMAGE resource with an empty URL.
 */
internal fun getResource(badge: BadgeCreativeInfo): CreativeResource {
    return badge.lottieUrl?.let { CreativeResource(CreativeResourceType.LOTTIE, it) }
        ?: badge.compressedLottieUrl?.let {
            CreativeResource(CreativeResourceType.COMPRESSED_LOTTIE, it)
        }
        ?: CreativeResource(CreativeResourceType.IMAGE, badge.imageUrl ?: "")
}
