package com.talvotix.sdk.analytics.model

/**
 * The source is set for income only, e.g. the shop or reward that granted the bonuses.
 */
data class Transaction(
    val type: TransactionType,
    val source: String? = null
)
