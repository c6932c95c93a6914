package com.talvotix.sdk.model.internal

import com.google.gson.annotations.SerializedName

/**
 * Gson-mapped event parameter. Gson can leave lateinit fields unset when keys are absent, so
 * reading name, type or operation then throws.
 */
internal class EventParam {
    @SerializedName("name")
    lateinit var name: String

    @SerializedName("type")
    lateinit var type: String

    @SerializedName("value")
    var value: Any? = null

    /**
     * The JSON keys "from" and "to" map to an integer range.
     */
    @SerializedName("from")
    var valueFrom: Int? = null

    @SerializedName("to")
    var valueTo: Int? = null

    @SerializedName("operation")
    lateinit var operation: String
}
