package com.talvotix.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * A place in the app where an LTO offer shows, with its default image.
 */
class Spot {
    /**
     * Stays uninitialized when the JSON has no "name", and reading it then throws.
     */
    @SerializedName("name")
    lateinit var name: String

    @SerializedName("image")
    var image: String? = null
}
