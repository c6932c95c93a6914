/*
 * Gson model of one referrer id.
 */
package com.talvotix.sdk.model

import com.google.gson.annotations.SerializedName

class ReferrerItem {
    @SerializedName("referrer_id")
    lateinit var referrerId: String
}

/**
 * Null gives an empty set, and duplicate ids collapse.
 */
internal val List<ReferrerItem>?.referrerIds: Set<String>
    get() = orEmpty().map { it.referrerId }.toSet()
