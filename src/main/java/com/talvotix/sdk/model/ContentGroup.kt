/*
 * Named group of content items; items defaults to an empty list.
 */
package com.talvotix.sdk.model

import com.google.gson.annotations.SerializedName

internal class ContentGroup {
    @SerializedName("items")
    var items: List<ContentItem> = emptyList()
}
