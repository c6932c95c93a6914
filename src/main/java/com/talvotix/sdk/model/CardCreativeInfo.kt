/*
 * Text, media URLs and custom attributes of a card creative, read by Gson. Every field defaults to
 * null. The media URLs and attributes are var, so they can be reassigned after parsing.
 */
package com.talvotix.sdk.model

import com.google.gson.annotations.SerializedName

internal data class CardCreativeInfo(
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("text")
    val text: String? = null,
    @SerializedName("action_btn")
    val actionBtn: String? = null,
    @SerializedName("close_btn")
    val closeBtn: String? = null,
    @SerializedName("image")
    var imageUrl: String? = null,
    @SerializedName("lottie")
    var lottieUrl: String? = null,
    @SerializedName("compressed_lottie")
    var compressedLottieUrl: String? = null,
    @SerializedName("customs")
    var attributes: Map<String, Any>? = null,
)
