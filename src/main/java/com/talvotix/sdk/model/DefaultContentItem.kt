package com.talvotix.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * Content items of one group, given in the default context.
 */
internal class DefaultContentItem {
    /**
     * Reading throws if the JSON lacks group; items default to an empty list.
     */
    @SerializedName("group")
    lateinit var group: String

    @SerializedName("items")
    var items: List<ContentItem> = emptyList()
}
