package com.talvotix.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * Caps per counter period; a null cap sets no limit.
 */
data class CounterLimits(
    @SerializedName("global")
    val global: Int? = null,
    @SerializedName("session")
    val session: Int? = null,
    @SerializedName("daily")
    val daily: Int? = null,
    @SerializedName("activation")
    val activation: Int? = null
)
