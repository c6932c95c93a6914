package com.talvotix.sdk.model.internal

/**
 * Impression limits of one campaign type; period is in minutes.
 */
data class FullImpressionLimitsModel(
    val globalLimit: Int?,
    val sessionLimit: Int?,
    val dailyLimit: Int?,
    val limitForPeriod: Int?,
    val period: Int?,
    val tempLimits: List<TempPeriodLimitsModel>
)
