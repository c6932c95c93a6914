/*
 * Creative built around a single required URL, with an optional background, an integer show-button
 * timeout and the shared attributes map.
 */
package com.talvotix.sdk.model.internal

import com.talvotix.sdk.model.CreativeBackground

internal data class PlayableCreative(
    val url: String,
    val background: CreativeBackground?,
    val showButtonTimeout: Int,
    override val attributes: Map<String, Any>
) : Creative()
