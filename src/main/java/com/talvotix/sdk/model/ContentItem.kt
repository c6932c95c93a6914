/*
 * One content entry with a key, an optional link, preview strings and tags.
 */
package com.talvotix.sdk.model

import com.google.gson.annotations.SerializedName

class ContentItem {
    /**
     * Reading key before it is set throws UninitializedPropertyAccessException.
     */
    @SerializedName("key")
    lateinit var key: String

    @SerializedName("link")
    var link: String? = null

    @SerializedName("previews")
    var previews: List<String> = emptyList()

    @SerializedName("tags")
    var tags: List<String> = emptyList()
}
