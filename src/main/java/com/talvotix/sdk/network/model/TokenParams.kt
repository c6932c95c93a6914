package com.talvotix.sdk.network.model

import com.google.gson.annotations.SerializedName

//Parameters used to request an authentication token
internal data class TokenParams (
    @SerializedName("clientId"    ) val clientId    : String,
    @SerializedName("application" ) val application : ApplicationParams,
    @SerializedName("device"      ) val device      : DeviceParams,
    @SerializedName("segmentation") val segmentation: SegmentationParams,
    @SerializedName("isGeoIP"     ) val isGeoIP     : Boolean? = null,
    @SerializedName("sdkVersion"  ) val sdkVersion : String,
    @SerializedName("adId"        ) val adjustId    : String?,

    @SerializedName("gps_adid"    ) val advertisingId : String?

    )
