/*
 * Gson maps this to a JSON object with "name" and "version" keys.
 */
package com.talvotix.sdk.network.model

import com.google.gson.annotations.SerializedName

internal data class ApplicationParams(
    @SerializedName("name")
    val name: String,
    @SerializedName("version")
    val version: String
)
