package com.talvotix.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * The active LTO offers as stored between launches.
 */
internal data class LtoCacheModel(
    @SerializedName("ltoState")
    val ltoState: List<LtoInfo>
)
