/*
 * Pairs a creative's type string with its CardCreativeInfo details.
 */
package com.talvotix.sdk.model

import com.google.gson.annotations.SerializedName

internal data class CardCreativeModel(@SerializedName("type") val type: String,
                                      @SerializedName("info") val info: CardCreativeInfo)
