/*
 * Flattens an SDK ContentItem into strings. A null link becomes an empty string, and previews and
 * tags are converted through getJsonString.
 */
package com.talvotix.android.plugin.model

import com.talvotix.android.plugin.getJsonString
import com.talvotix.sdk.model.ContentItem

class GDFContentItem (
    val key: String,
    val link: String,
    val previews: String,
    val tags: String
)

val ContentItem.mapToGDFContent get() = GDFContentItem(
    key = key,
    link = link ?: "",
    previews = previews.getJsonString(),
    tags = tags.getJsonString())
