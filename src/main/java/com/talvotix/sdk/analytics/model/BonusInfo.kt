/*
 * Bonus name, granted quantity, resulting balance and optional group.
 */
package com.talvotix.sdk.analytics.model

data class BonusInfo(
    val name: String,
    val quantity: Int,
    val finalBalance: Int,
    val group: String?
)
