/*
 * Holds optional analytics settings: a group size and a sync interval in seconds.
 */
package com.talvotix.sdk.model

internal data class AnalyticsConfiguration(
    val groupSize: Int?,
    val syncIntervalInSeconds: Int?
)
