/*
 * Pairs each transaction kind with the string key getKey returns.
 */
package com.talvotix.sdk.analytics.model

enum class TransactionType(private val key: String) {
    INCOME("receive"), EXPENSE("spend"), CORRECTION("spend_correction");

    fun getKey() = key
}
