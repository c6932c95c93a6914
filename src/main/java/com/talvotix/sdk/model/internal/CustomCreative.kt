/*
 * Creative for a screen identified by screenId, which doubles as its creativeId.
 */
package com.talvotix.sdk.model.internal

internal data class CustomCreative(
    val screenId: String,
    override val attributes: Map<String, Any>
) : Creative() {
    override val creativeId: String
        get() = screenId
}
