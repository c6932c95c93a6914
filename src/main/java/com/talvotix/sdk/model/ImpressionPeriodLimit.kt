/*
 * Gson model holding one optional count, read from key count.
 */
package com.talvotix.sdk.model

import com.google.gson.annotations.SerializedName

class ImpressionPeriodLimit {
    @SerializedName("count")
    var count: Int? = null
}
