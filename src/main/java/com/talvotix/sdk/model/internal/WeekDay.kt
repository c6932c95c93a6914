/*
 * Lists the days of the week, each serialized by Gson under its short name.
 */
package com.talvotix.sdk.model.internal

import com.google.gson.annotations.SerializedName

internal enum class WeekDay {
    @SerializedName("mon")
    MONDAY,

    @SerializedName("tue")
    TUESDAY,

    @SerializedName("wed")
    WEDNESDAY,

    /**
     * Thursday uses the four-letter "thur", unlike the three-letter names of the other days.
     */
    @SerializedName("thur")
    THURSDAY,

    @SerializedName("fri")
    FRIDAY,

    @SerializedName("sat")
    SATURDAY,

    @SerializedName("sun")
    SUNDAY
}
