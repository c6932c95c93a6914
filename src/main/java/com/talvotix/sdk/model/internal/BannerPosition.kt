/*
 * Banner placement values, read from the JSON strings top and bottom.
 */
package com.talvotix.sdk.model.internal

import com.google.gson.annotations.SerializedName

internal enum class BannerPosition {
    @SerializedName("top") TOP,
    @SerializedName("bottom") BOTTOM
}
