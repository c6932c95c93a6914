/*
 * Gson model of positions: a fixed list, or a start, end and period, each possibly null.
 */
package com.talvotix.sdk.model

import com.google.gson.annotations.SerializedName

class Positioning {
    @SerializedName("fixed_positions")
    var fixedPositions: List<Int>? = null

    @SerializedName("start_position")
    var startPosition: Int? = null

    @SerializedName("end_position")
    var endPosition: Int? = null

    @SerializedName("period")
    var period: Int? = null
}
