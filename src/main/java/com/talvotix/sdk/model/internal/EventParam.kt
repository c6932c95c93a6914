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

/**
 * The input under name is compared by operation: "number" params numerically, with "range" using
 * from and to, every other type by its string form. A missing input or unknown operation fails.
 */
internal fun EventParam.match(input: Map<String, Any>): Boolean {
    val inputValue = input[name] ?: return false
    if (type != "number") return when (operation) {
        "equal" -> inputValue.toString() == value?.toString()
        "not_equal" -> inputValue.toString() != value?.toString()
        else -> false
    }
    val number = (inputValue as? Number)?.toDouble() ?: inputValue.toString().toDoubleOrNull() ?: return false
    val expected = (value as? Number)?.toDouble()
    return when (operation) {
        "equal" -> number == expected
        "not_equal" -> number != expected
        "greater" -> expected != null && number > expected
        "less" -> expected != null && number < expected
        "range" -> (valueFrom?.let { number >= it } ?: true) && (valueTo?.let { number <= it } ?: true)
        else -> false
    }
}
