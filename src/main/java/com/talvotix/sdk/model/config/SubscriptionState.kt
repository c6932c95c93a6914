/*
 * Subscription state parsed from strings, ignoring case, with unknown values giving INACTIVE.
 * isActive covers both active states; isPaid covers both paid states, whether active or expired.
 */
package com.talvotix.sdk.model.config

enum class SubscriptionState constructor(val stringValue: String) {
    INACTIVE("free"),
    ACTIVE_TRIAL("trial"),
    ACTIVE_PAID("paid"),
    EXPIRED_TRIAL("trial_cancelled"),
    EXPIRED_PAID("paid_cancelled");

    val isActive: Boolean
        get() = this == ACTIVE_TRIAL || this == ACTIVE_PAID

    val isPaid: Boolean
        get() = this == ACTIVE_PAID || this == EXPIRED_PAID

    companion object {
        fun fromValue(value: String) = values().find { it.stringValue.equals(value, ignoreCase = true) } ?: INACTIVE
    }
}
