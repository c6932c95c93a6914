package com.talvotix.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * Whether a campaign's dates are read in the device's local time or in UTC.
 */
enum class Timezone {
    /**
     * Gson maps the lower-case JSON values to these constants and reads any other value as null.
     */
    @SerializedName("local")
    LOCAL,

    @SerializedName("utc")
    UTC
}
