/*
 * Describes a bonus as Gson reads it from capitalized JSON keys, and mapInfo copies each field
 * unchanged into the SDK's BonusInfo.
 */
package com.talvotix.android.plugin.model

import com.google.gson.annotations.SerializedName
import com.talvotix.sdk.analytics.model.BonusInfo

data class GDFBonusInfo (
    @SerializedName("BonusName")
    val name: String,
    @SerializedName("Quantity")
    val quantity: Int,
    @SerializedName("FinalBalance")
    val finalBalance: Int,
    @SerializedName("Group")
    val group: String?
) {

    fun mapInfo () = BonusInfo(
        name = name,
        quantity = quantity,
        finalBalance = finalBalance,
        group = group
    )
}
