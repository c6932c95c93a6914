package com.talvotix.sdk.features.model

import com.google.gson.annotations.SerializedName

/**
 * A feature value: the first option whose trigger fits wins, else defaultValue.
 */
internal class FeatureConfig() {
    @SerializedName("options")
    var options: List<FeatureOption> = emptyList()

    /**
     * Reading throws if the JSON lacks default_value and the plain-value constructor was not used.
     */
    @SerializedName("default_value")
    lateinit var defaultValue: Any

    /**
     * A plain value, with no options.
     */
    constructor(defaultValue: Any) : this() {
        this.defaultValue = defaultValue
    }
}
