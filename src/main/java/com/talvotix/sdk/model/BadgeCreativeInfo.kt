/*
 * Gson-mapped creative data for a badge: image and Lottie URLs, text, title, a tag and timer
 * settings.
 */
package com.talvotix.sdk.model

import com.google.gson.annotations.SerializedName

internal class BadgeCreativeInfo {
    @SerializedName("image")
    var imageUrl: String? = null

    @SerializedName("lottie")
    var lottieUrl: String? = null

    @SerializedName("compressed_lottie")
    var compressedLottieUrl: String? = null

    @SerializedName("text")
    var labelText: String? = null

    @SerializedName("value")
    var attributes: Map<String, Any>? = null

    @SerializedName("title")
    var title: String? = null

    /**
     * Reading tag before Gson has filled it throws UninitializedPropertyAccessException, so a
     * payload without "tag" fails on first access.
     */
    @SerializedName("tag")
    lateinit var tag: String

    @SerializedName("last_minutes_timer")
    var lastMinutesTimer: Int? = null

    @SerializedName("is_timer_hidden")
    var isTimerHidden: Boolean = false
}
