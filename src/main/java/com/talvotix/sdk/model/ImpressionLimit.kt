/*
 * Gson model of impression caps for each counter period.
 */
package com.talvotix.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * Impression caps; a null cap sets no limit.
 */
class ImpressionLimit {
    @SerializedName("global")
    var globalLimit: Int? = null

    @SerializedName("session")
    var sessionLimit: Int? = null

    @SerializedName("daily")
    var dailyLimit: Int? = null

    /**
     * Paired with periodInMinutes below, which the JSON names just period.
     */
    @SerializedName("period_limit")
    var periodLimit: Int? = null

    @SerializedName("period")
    var periodInMinutes: Int? = null
}
